/*
 * Thread base class with a volatile running flag that subclass loops poll, plus static helpers
 * that start a thread or replace it through a callback. Callers must keep the returned reference,
 * because it may be a new thread.
 */
package talvavio.com.fantasybattles.model;

import java.util.Timer;
import java.util.TimerTask;

public class MyThread extends Thread {

    public interface MyThreadCallback {
        MyThread onCreate();
    }

    /**
     * Volatile, so a change made on another thread is seen by the loop at its next check.
     */
    public volatile boolean running = false;

    /* static accessible function */

    public static MyThread setRunningCreateIfTerminated(MyThread thread, boolean running, MyThreadCallback callb) {
        if (thread != null) {
            if (running && thread.getState() == Thread.State.TERMINATED) {
                // A terminated Thread cannot be started again, so the callback supplies a fresh
                // one.
                thread = callb.onCreate();
                thread.start();
            }
            thread.running = running;
        }
        return thread;
    }

    /**
     * thread must not be null. Either branch starts the thread from a one-shot Timer after 2000
     * ms, so this returns before the start; only a newly created thread gets running set to true.
     */
    public static MyThread startOrCreate(MyThread thread, MyThreadCallback callb) {
        if (thread.getState() == State.NEW) {
            final MyThread forStart = thread;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    forStart.start();
                    timer.cancel();
                }
            }, 2000);
        } else {
            thread = callb.onCreate();
            final MyThread startable = thread;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    startable.running = true;
                    startable.start();
                    timer.cancel();
                }
            }, 2000);
        }
        return thread;
    }

}
