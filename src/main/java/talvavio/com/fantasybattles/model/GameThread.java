package talvavio.com.fantasybattles.model;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import talvavio.com.fantasybattles.model.interfaces.RenderPanel;

/**
 * Drawing loop that renders the panel about once every FRAME_PERIOD ms (100 ms, so MAX_FPS 10) for
 * as long as running is true.
 */
public class GameThread extends MyThread {

    //the frame rate
    final private int MAX_FPS = 10;
    //the maximum number of frames to be skipped
    final private int MAX_FRAME_SKIPS = 1;
    //the frame period in ms
    final private int FRAME_PERIOD = 100;
    private boolean updatePanel = false;
    public SurfaceHolder surfaceHolder;
    public RenderPanel gamePanel;

    public GameThread(SurfaceHolder surfaceHolder, RenderPanel gamePanel) {
        super();
        this.surfaceHolder = surfaceHolder;
        this.gamePanel = gamePanel;
    }

    /**
     * With updatePanel true, each frame calls gamePanel.update() before render. The two-argument
     * constructor leaves it false, so that thread only renders.
     */
    public GameThread(SurfaceHolder surfaceHolder, RenderPanel gamePanel, boolean updatePanel) {
        this(surfaceHolder, gamePanel);
        this.updatePanel = updatePanel;
    }

    @Override
    public void run() {

        long beginTime;     // the time when the cycle begun
        long timeDiff;      // the time it took for the cycle to execute
        int sleepTime;      // ms to sleep (<0 if we're behind)
        int framesSkipped;  // number of frames being skipped

        // The loop holds this thread's own monitor for its whole life, so other code that
        // synchronizes on this object blocks until the loop ends.
        synchronized (this) {
            while (running) {
                Canvas c = null;
                try {
                    c = surfaceHolder.lockCanvas();
                    // lockCanvas can return null while the surface is unavailable. The frame is
                    // then skipped with no sleep, so the loop retries straight away.
                    if (c != null) {
                        synchronized (surfaceHolder) {
                            beginTime = System.currentTimeMillis();
                            framesSkipped = 0;  // resetting the frames skipped

                            // update game state
                            if (updatePanel && !interrupted()) {
                                gamePanel.update();
                            }
                            // render state to the screen
                            // draws the canvas on the panel
                            if (!interrupted()) {
                                gamePanel.render(c);
                            }
                            // calculate how long did the cycle take
                            timeDiff = System.currentTimeMillis() - beginTime;
                            // calculate sleep time
                            sleepTime = (int) (FRAME_PERIOD - timeDiff);

                            // Sleep only when the frame finished early. For example, 30 ms of work
                            // leaves a 70 ms sleep. An interrupt cuts the sleep short and the loop
                            // carries on.
                            if (sleepTime > 0) {
                                // if sleepTime > 0 we're OK
                                try {
                                    // send the thread to sleep for a short period
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException ignored) {
                                }
                            }

                            while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS && running) {
                                // we need to catch up
                                sleepTime += FRAME_PERIOD;    // add frame period to check if in next frame
                                framesSkipped++;
                            }
                        }

                    }
                } finally {
                    // in case of an exception the surface is not left in
                    // an inconsistent state
                    if (c != null) {
                        // Unlocking in finally posts the canvas even when update or render throws,
                        // so the surface is not left locked.
                        surfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }
}
