/*
 * Hosts a battle on a fixed 1200 by 720 field, scaled to the view's height and panned by dragging.
 * The constructor lines up both armies and builds an update thread and a draw thread;
 * surfaceCreated and surfaceDestroyed start and stop them. Each update advances both armies, then
 * the projectiles, then the animations. It ends the battle once either side has no one alive.
 * render draws in field units under a scale, then writes the alive counts in screen pixels. A tap
 * either completes a pending move order or selects a user commander and offers his company every
 * order.
 */
package talvavio.com.fantasybattles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import talvavio.com.fantasybattles.model.Army;
import talvavio.com.fantasybattles.model.BitmapManager;
import talvavio.com.fantasybattles.model.Company;
import talvavio.com.fantasybattles.model.CoordinateMap;
import talvavio.com.fantasybattles.model.DeathUnit;
import talvavio.com.fantasybattles.model.GameThread;
import talvavio.com.fantasybattles.model.GeneralPanelAnimation;
import talvavio.com.fantasybattles.model.MyThread;
import talvavio.com.fantasybattles.model.OrderCallback;
import talvavio.com.fantasybattles.model.RangeProjectile;
import talvavio.com.fantasybattles.model.SoldierBase;
import talvavio.com.fantasybattles.model.SoldierCallback;
import talvavio.com.fantasybattles.model.SoundManager;
import talvavio.com.fantasybattles.model.UpdateThread;
import talvavio.com.fantasybattles.model.ViewLoadManager;

/**
 * The battlefield. An UpdateThread runs the battle and a GameThread draws it; both lock the panel,
 * so neither walks a list while the other changes it.
 */
public class BattlePanel extends GamePanel {

    /**
     * These are battlefield units; render scales them so that FIELD_HEIGHT fills the view's
     * height.
     */
    public static final int FIELD_WIDTH = 1200;
    public static final int FIELD_HEIGHT = 720;
    /**
     * MARGIN is the gap from the edge, SPACING the gap between soldiers in a row, and ROW the gap
     * between companies; company 3 sits at y = 20 + 3 * 60 = 200.
     */
    private static final int MARGIN = 20;
    private static final int SPACING = 30;
    private static final int ROW = 60;
    /**
     * How far from a commander a tap still selects him, in battlefield units.
     */
    private static final float TAP_RANGE = 40;

    private final BattleActivity activity;
    final Army userArmy, enemyArmy;
    private final CoordinateMap<SoldierBase> map = new CoordinateMap<>();
    /**
     * These lists are handed to the armies' and projectiles' updates and walked by render, which
     * is why update and render are both synchronized on the panel.
     */
    final List<DeathUnit> deathQueue = new ArrayList<>();
    final List<RangeProjectile> projectiles = new ArrayList<>();
    final List<GeneralPanelAnimation> animations = new ArrayList<>();
    private final SoundManager soundManager;
    private final Bitmap background;
    /**
     * offsetX and offsetY are in field units and are added before scaling; scale converts field
     * units to screen pixels and is set in onSizeChanged.
     */
    public float offsetX, offsetY, scale = 1;
    /**
     * Set once either army is wiped out, so later updates do nothing and endBattle is called only
     * once.
     */
    private boolean battleOver;
    SoldierBase selected;
    /**
     * The company whose MOVE_TO is waiting for a destination tap; null when no move is waiting.
     */
    private Company pendingMoveTo;

    private MyThread updateThread, gameThread;
    /**
     * The creators build the threads here and are handed to MyThread again in the surface
     * callbacks.
     */
    private final MyThread.MyThreadCallback updateCreator = new MyThread.MyThreadCallback() {
        @Override
        public MyThread onCreate() {
            return new UpdateThread(BattlePanel.this);
        }
    };
    private final MyThread.MyThreadCallback gameCreator = new MyThread.MyThreadCallback() {
        @Override
        public MyThread onCreate() {
            return new GameThread(getHolder(), BattlePanel.this);
        }
    };

    /**
     * Hands the chosen order to the selected commander's company. MOVE_TO waits for the tap that
     * gives its destination.
     */
    private final OrderCallback orderCallback = new OrderCallback() {
        @Override
        public void execute(Company.CompanyOrder order) {
            // selected is the commander picked by the tap that opened the order dialog.
            Company company = Army.getCommanderCompany(selected, userArmy);
            if (order == Company.CompanyOrder.MOVE_TO) {
                // No order is set yet; the next tap stores the destination and applies MOVE_TO.
                pendingMoveTo = company;
            } else {
                company.setCurrentOrder(order);
                soundManager.playMovementOrderSound(selected);
            }
        }
    };

    public BattlePanel(BattleActivity activity, Army userArmy, Army enemyArmy) {
        super(activity);
        this.activity = activity;
        this.userArmy = userArmy;
        this.enemyArmy = enemyArmy;
        place(userArmy, true);
        place(enemyArmy, false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        soundManager = new SoundManager(metrics.heightPixels, metrics.widthPixels, activity);
        // Picks a random map numbered from 1 to MAP_COUNT and stretches it to field size, so
        // background pixels line up with field coordinates.
        background = Bitmap.createScaledBitmap(BitmapManager.loadBitmap("map_" + Utils.random(1, BitmapManager.MAP_COUNT), true),
                FIELD_WIDTH, FIELD_HEIGHT, false);
        // The threads are only built here; surfaceCreated starts them once there is a surface to
        // draw on.
        updateThread = updateCreator.onCreate();
        gameThread = gameCreator.onCreate();
    }

    /**
     * One row a company, the user's from the left edge facing right, the enemy's from the right
     * edge facing left. The enemy advances; the user's companies hold until ordered.
     */
    private static void place(Army army, boolean user) {
        // Logical company c takes row c, so twelve companies would reach y = 20 + 11 * 60 = 680,
        // still inside the 720-unit field.
        for (int c = 0; c < army.getLogicalCompanyNumber(); c++) {
            Company company = army.getLogicalCompany(c);
            company.setCurrentOrder(user ? Company.CompanyOrder.HOLD : Company.CompanyOrder.ADVANCE);
            List<SoldierBase> soldiers = company.getCompanySoldiers();
            for (int i = 0; i < soldiers.size(); i++) {
                SoldierBase soldier = soldiers.get(i);
                soldier.setUserArmy(user);
                SoldierBase.assignAnimation(soldier, !user, SoldierBase.ANIMATION_STATE.STANDING);
                // User soldier i stands at MARGIN + i * SPACING, so i = 2 is at x = 80. The enemy
                // row is mirrored and also shifted by the bitmap width, so soldier 0's right edge
                // sits MARGIN from the right edge, at x = 1180.
                soldier.setX(user ? MARGIN + i * SPACING : FIELD_WIDTH - MARGIN - soldier.bitmap.getWidth() - i * SPACING);
                soldier.setY(MARGIN + c * ROW);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits the field's height to the view; on a 1080-pixel-high view scale is 1.5, so the
        // field's width is drawn 1800 pixels wide.
        scale = h / (float) FIELD_HEIGHT;
    }

    @Override
    public synchronized void update() {
        // Later updates do nothing once the battle is over, so the armies stop and endBattle is
        // not called again.
        if (battleOver) return;
        userArmy.update(false, map, FIELD_WIDTH, FIELD_HEIGHT, enemyArmy, deathQueue, projectiles);
        enemyArmy.update(false, map, FIELD_WIDTH, FIELD_HEIGHT, userArmy, deathQueue, projectiles);
        // Any animations added past this index during the projectile update are new explosions,
        // and each one gets a single magic sound.
        int explosions = animations.size();
        RangeProjectile.update(map, projectiles, deathQueue, animations);
        for (GeneralPanelAnimation explosion : animations.subList(explosions, animations.size())) {
            soundManager.playMagicSound(explosion);
        }
        GeneralPanelAnimation.update(animations);
        soundManager.process(userArmy, enemyArmy, offsetX, offsetY, scale);
        // The check runs after both armies have moved; if both die in the same update, enemyAlive
        // is 0 and the user is counted the winner.
        int enemyAlive = enemyArmy.getArmySizeAlive();
        if (enemyAlive == 0 || userArmy.getArmySizeAlive() == 0) {
            battleOver = true;
            activity.endBattle(enemyAlive == 0);
        }
    }

    @Override
    public synchronized void render(final Canvas canvas) {
        // Black fills whatever the panned background leaves uncovered.
        canvas.drawColor(Color.BLACK);
        canvas.save();
        // Everything up to restore is drawn in field units and then scaled; draw adds the pan
        // offset to each position.
        canvas.scale(scale, scale);
        canvas.drawBitmap(background, offsetX, offsetY, null);
        // Fallen soldiers are drawn first, so living soldiers appear on top of them.
        for (DeathUnit fallen : deathQueue) {
            draw(canvas, fallen.soldier.bitmap, fallen.soldier.x, fallen.soldier.y);
        }
        for (Army army : new Army[]{userArmy, enemyArmy}) {
            for (SoldierBase soldier : army.getWholeArmy()) {
                if (!soldier.dead) draw(canvas, soldier.bitmap, soldier.x, soldier.y);
            }
        }
        userArmy.forEveryCommanderExecute(new SoldierCallback() {
            @Override
            public void execute(SoldierBase commander) {
                if (commander.dead) return;
                int number = userArmy.getLogicalArmyCompanyNum(Army.getCommanderCompany(commander, userArmy));
                // Each living user commander gets his company number drawn just below his bitmap;
                // the cast to byte keeps only the low eight bits of that number.
                draw(canvas, ViewLoadManager.getCommanderTextViewAsBitmap((byte) number, getContext()),
                        commander.x, commander.y + commander.bitmap.getHeight());
            }
        });
        for (RangeProjectile projectile : projectiles) {
            Bitmap bitmap = projectile.getBitmap();
            if (bitmap != null) draw(canvas, bitmap, projectile.getX(), projectile.getY());
        }
        for (GeneralPanelAnimation explosion : animations) {
            Bitmap bitmap = explosion.getBitmap();
            draw(canvas, bitmap, explosion.getX(), explosion.getY());
        }
        canvas.restore();
        // Drawn after restore, so the text keeps its screen position and size whatever the scale
        // and pan.
        canvas.drawText(String.format("%s: %d   %s: %d", userArmy.armyName, userArmy.getArmySizeAlive(),
                enemyArmy.armyName, enemyArmy.getArmySizeAlive()), 10, 30, textPaint);
        if (selected != null) canvas.drawText(selected.toString(), 10, 60, textPaint);
    }

    private void draw(Canvas canvas, Bitmap bitmap, float x, float y) {
        canvas.drawBitmap(bitmap, x + offsetX, y + offsetY, null);
    }

    @Override
    protected void pan(float dx, float dy) {
        // Dividing by scale turns screen pixels into field units so the field follows the finger;
        // at scale 1.5 a 30-pixel drag moves it 20 units.
        offsetX += dx / scale;
        offsetY += dy / scale;
    }

    /**
     * Gives a pending MOVE_TO its destination, or selects the user's living commander nearest the
     * tap and offers him the orders.
     */
    @Override
    protected void tap(float screenX, float screenY) {
        // Reverses the render transform by dividing by scale and then removing the pan offset.
        final float x = screenX / scale - offsetX;
        final float y = screenY / scale - offsetY;
        // A pending move takes this tap as its destination instead of making a selection; selected
        // is left as it is so its sound can play.
        if (pendingMoveTo != null) {
            pendingMoveTo.destX = x;
            pendingMoveTo.destY = y;
            pendingMoveTo.setCurrentOrder(Company.CompanyOrder.MOVE_TO);
            soundManager.playMovementOrderSound(selected);
            pendingMoveTo = null;
            return;
        }
        // The selection is cleared first, so a tap away from every commander deselects.
        selected = null;
        // Held in an array so the anonymous callback can lower it. A commander beyond TAP_RANGE is
        // never picked, and on an equal distance the later commander wins.
        final float[] nearest = {TAP_RANGE};
        userArmy.forEveryCommanderExecute(new SoldierCallback() {
            @Override
            public void execute(SoldierBase commander) {
                float distance = (float) Math.hypot(commander.getMappableX() - x, commander.getMappableY() - y);
                if (!commander.dead && distance <= nearest[0]) {
                    nearest[0] = distance;
                    selected = commander;
                }
            }
        });
        if (selected == null) return;
        // Every CompanyOrder is listed by its enum name, so the clicked index maps straight back
        // to the same order.
        final Company.CompanyOrder[] orders = Company.CompanyOrder.values();
        String[] names = new String[orders.length];
        for (int i = 0; i < orders.length; i++) {
            names[i] = orders[i].name();
        }
        new AlertDialog.Builder(getContext(), R.style.MyDialogTheme)
                .setTitle(selected.getName())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orderCallback.execute(orders[which]);
                    }
                })
                .show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Both threads run only while the surface exists; running is set on whichever thread
        // MyThread returns.
        updateThread = MyThread.startOrCreate(updateThread, updateCreator);
        updateThread.running = true;
        gameThread = MyThread.startOrCreate(gameThread, gameCreator);
        gameThread.running = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MyThread.setRunningCreateIfTerminated(updateThread, false, updateCreator);
        MyThread.setRunningCreateIfTerminated(gameThread, false, gameCreator);
    }
}
