package talvavio.com.fantasybattles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import talvavio.com.fantasybattles.model.interfaces.RenderPanel;

/**
 * A game surface that tells a tap from a drag: a drag pans, a tap picks.
 */
public abstract class GamePanel extends SurfaceView implements RenderPanel, SurfaceHolder.Callback {

    /**
     * Screen pixels a finger may move and still tap.
     */
    private static final float TAP_SLOP = 10;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    /**
     * For the text drawn over the game.
     */
    protected final Paint textPaint = new Paint();

    public GamePanel(Context context) {
        super(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24);
        getHolder().addCallback(this);
        setFocusable(true);
    }

    /**
     * Moves the view by dx, dy screen pixels.
     */
    protected abstract void pan(float dx, float dy);

    /**
     * A tap at x, y in screen pixels.
     */
    protected abstract void tap(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > TAP_SLOP) dragging = true;
                if (dragging) pan(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) tap(event.getX(), event.getY());
                break;
        }
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
}
