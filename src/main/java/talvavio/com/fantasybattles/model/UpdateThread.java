/*
 * Game update loop: while the inherited running flag is set, it calls the panel's update and then
 * sleeps 100 ms, so the panel updates about ten times a second.
 */
package talvavio.com.fantasybattles.model;

import talvavio.com.fantasybattles.BattlePanel;

public class UpdateThread extends MyThread {
    public BattlePanel panel;

    public UpdateThread(BattlePanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        // The thread's own monitor is held for the whole loop. An interrupt only prints its trace,
        // and the loop ends only when running becomes false.
        synchronized (this) {
            while (running) {
                try {
                    panel.update();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
