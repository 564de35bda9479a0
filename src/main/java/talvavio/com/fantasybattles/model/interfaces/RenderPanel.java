package talvavio.com.fantasybattles.model.interfaces;

import android.graphics.Canvas;

/**
 * A panel that GameThread updates and draws.
 */
public interface RenderPanel {
    void update();

    void render(Canvas canvas);
}
