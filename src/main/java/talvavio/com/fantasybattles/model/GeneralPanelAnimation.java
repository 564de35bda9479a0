/*
 * Short explosion effects drawn at a point: each instance holds a type, a centre and its current
 * frame. update advances every animation in a list and drops finished ones, and getBitmap loads
 * the current frame's image, which getX and getY then use to centre it.
 */
package talvavio.com.fantasybattles.model;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.List;

public class GeneralPanelAnimation {

    enum TYPE {
        FIREBALL_EXPLOSION,
        WATER_EXPLOSION,
        MAGIC_MISSLE_EXPLOSION
    }

    public final TYPE type;
    private Bitmap bitmap;
    public int x, y;
    private byte currentAnimation = 1;
    private byte animationStageCount;
    /**
     * Post-decremented in update, so each frame lasts two update calls; frame 7 is reached on the
     * 12th call and the animation is removed on the 14th.
     */
    private byte TTLBetweenAnimation = 1;

    public GeneralPanelAnimation(final TYPE type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
        switch (type) {
            case MAGIC_MISSLE_EXPLOSION:
            case WATER_EXPLOSION:
            case FIREBALL_EXPLOSION:
                animationStageCount = 7;
                break;
        }
    }

    public static void update(List<GeneralPanelAnimation> animList) {
        Iterator<GeneralPanelAnimation> iter = animList.iterator();
        while (iter.hasNext()) {
            GeneralPanelAnimation animation = iter.next();
            if (animation.TTLBetweenAnimation-- == 0) {
                if (animation.currentAnimation == animation.animationStageCount) {
                    // Removal goes through the iterator, so the list must support remove and must
                    // not be changed elsewhere during this loop.
                    iter.remove();
                } else {
                    animation.currentAnimation++;
                    animation.TTLBetweenAnimation = 1;
                }
            }
        }
    }

    /**
     * Loads a name such as fireball_explosion_3 for frame 3 and caches it. getX and getY read this
     * cached bitmap, so getBitmap must be called first.
     */
    public Bitmap getBitmap() {
        switch (type) {
            case MAGIC_MISSLE_EXPLOSION:
                bitmap = BitmapManager.loadBitmap("magic_explosion_" + currentAnimation, true);
                break;
            case WATER_EXPLOSION:
                bitmap = BitmapManager.loadBitmap("water_explosion_" + currentAnimation, true);
                break;
            case FIREBALL_EXPLOSION:
                bitmap = BitmapManager.loadBitmap("fireball_explosion_" + currentAnimation, true);
                break;
        }
        return bitmap;
    }

    public int getX() {
        // x is the centre: with x 100 and a 40-pixel-wide bitmap, the left edge is 80.
        return x - bitmap.getWidth() / 2;
    }

    public int getY() {
        return y - bitmap.getHeight() / 2;
    }

}
