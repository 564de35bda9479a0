package talvavio.com.fantasybattles;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import talvavio.com.fantasybattles.model.Army;
import talvavio.com.fantasybattles.model.BitmapManager;
import talvavio.com.fantasybattles.model.CampaignHolder;
import talvavio.com.fantasybattles.model.Fortification;
import talvavio.com.fantasybattles.model.GameThread;
import talvavio.com.fantasybattles.model.MyThread;
import talvavio.com.fantasybattles.model.ViewLoadManager;
import talvavio.com.fantasybattles.view_model.MapArmy;

/**
 * The campaign map, updated and drawn by one GameThread. Map units are scaled by the campaign's
 * scaleFactor and panned by its mPosX and mPosY.
 */
public class CampaignPanel extends GamePanel {

    /**
     * Map units a marching army covers each update.
     */
    private static final float MARCH_SPEED = 2;
    /**
     * How near, in map units, an army must come to take a fort or meet an enemy, and a tap to
     * select an army.
     */
    private static final float REACH = 12;

    private final CampaignActivity activity;
    final CampaignHolder campaign;
    private final Bitmap mapBitmap = BitmapManager.loadBitmap("campaign_map", true);
    private final ViewLoadManager labels = new ViewLoadManager();
    private MapArmy selected, battleUser, battleEnemy;
    private MyThread gameThread;
    private final MyThread.MyThreadCallback gameCreator = new MyThread.MyThreadCallback() {
        @Override
        public MyThread onCreate() {
            return new GameThread(getHolder(), CampaignPanel.this, true);
        }
    };

    public CampaignPanel(CampaignActivity activity, CampaignHolder campaign) {
        super(activity);
        this.activity = activity;
        this.campaign = campaign;
        gameThread = gameCreator.onCreate();
    }

    /**
     * Pays the golds, marches the user's armies, starts a battle where one meets an enemy army and
     * takes the forts they reach. Nothing moves while a battle is being fought.
     */
    @Override
    public synchronized void update() {
        campaign.goldUpdate();
        if (battleUser != null) return;
        for (MapArmy army : campaign.userArmies) {
            if (army.marching) {
                float distance = (float) Math.hypot(army.destX - army.x, army.destY - army.y);
                if (distance <= MARCH_SPEED) {
                    army.x = army.destX;
                    army.y = army.destY;
                    army.marching = false;
                } else {
                    army.x += (army.destX - army.x) / distance * MARCH_SPEED;
                    army.y += (army.destY - army.y) / distance * MARCH_SPEED;
                }
            }
            for (MapArmy enemy : campaign.enemyArmies) {
                if (Math.hypot(enemy.x - army.x, enemy.y - army.y) <= REACH) {
                    battleUser = army;
                    battleEnemy = enemy;
                    army.marching = false;
                    activity.startBattle(army.army, enemy.army);
                    return;
                }
            }
            for (Fortification fort : campaign.fortifications) {
                if (fort.state != Fortification.FortState.USER && Math.hypot(fort.x - army.x, fort.y - army.y) <= REACH) {
                    fort.state = Fortification.FortState.USER;
                }
            }
        }
    }

    /**
     * The beaten army leaves the map; the winner carries on with the army the battle returned,
     * its commanders revived and its other dead pruned. Without a result the battle is fought
     * again.
     */
    synchronized void battleResult(Intent result) {
        if (battleUser != null && result != null) {
            MapArmy winner;
            if (result.getBooleanExtra(BattleActivity.USER_WON, false)) {
                campaign.enemyArmies.remove(battleEnemy);
                winner = battleUser;
                winner.army = (Army) result.getSerializableExtra(BattleActivity.USER_ARMY);
            } else {
                campaign.userArmies.remove(battleUser);
                winner = battleEnemy;
                winner.army = (Army) result.getSerializableExtra(BattleActivity.ENEMY_ARMY);
            }
            winner.army.reinitalizeAfterCampaignBattle();
        }
        battleUser = battleEnemy = null;
    }

    @Override
    public synchronized void render(Canvas canvas) {
        float scale = campaign.scaleFactor;
        canvas.drawColor(Color.BLACK);
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(campaign.mPosX, campaign.mPosY);
        canvas.drawBitmap(mapBitmap, 0, 0, null);
        for (Fortification fort : campaign.fortifications) {
            canvas.drawBitmap(fort.bitmap, fort.x - fort.bitmap.getWidth() / 2f, fort.y - fort.bitmap.getHeight() / 2f, null);
        }
        for (MapArmy army : campaign.userArmies) drawArmy(canvas, army);
        for (MapArmy army : campaign.enemyArmies) drawArmy(canvas, army);
        canvas.restore();
        for (Fortification fort : campaign.fortifications) {
            canvas.drawBitmap(labels.getFortNameLabel(fort, getContext()), (fort.x + campaign.mPosX) * scale,
                    (fort.y + fort.bitmap.getHeight() / 2f + campaign.mPosY) * scale, null);
        }
        for (MapArmy army : campaign.userArmies) drawName(canvas, army);
        for (MapArmy army : campaign.enemyArmies) drawName(canvas, army);
        canvas.drawText(String.format("Gold: %d   Enemy gold: %d", campaign.userGold, campaign.enemyGold), 10, 30, textPaint);
    }

    private void drawArmy(Canvas canvas, MapArmy army) {
        Bitmap bitmap = army.army.getArmyCommander().getBitmapForViewing();
        canvas.drawBitmap(bitmap, army.x - bitmap.getWidth() / 2f, army.y - bitmap.getHeight() / 2f, null);
    }

    /**
     * Above the army's picture.
     */
    private void drawName(Canvas canvas, MapArmy army) {
        float top = army.y - army.army.getArmyCommander().bitmap.getHeight() / 2f;
        canvas.drawText(army.army.armyName, (army.x + campaign.mPosX) * campaign.scaleFactor,
                (top + campaign.mPosY) * campaign.scaleFactor, textPaint);
    }

    @Override
    protected void pan(float dx, float dy) {
        campaign.mPosX += dx / campaign.scaleFactor;
        campaign.mPosY += dy / campaign.scaleFactor;
    }

    /**
     * A tap on a user army selects it; the next tap elsewhere is where it marches.
     */
    @Override
    protected synchronized void tap(float screenX, float screenY) {
        float x = screenX / campaign.scaleFactor - campaign.mPosX;
        float y = screenY / campaign.scaleFactor - campaign.mPosY;
        for (MapArmy army : campaign.userArmies) {
            if (Math.hypot(army.x - x, army.y - y) <= REACH) {
                selected = army;
                return;
            }
        }
        if (selected != null) {
            selected.destX = x;
            selected.destY = y;
            selected.marching = true;
            selected = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        gameThread = MyThread.startOrCreate(gameThread, gameCreator);
        gameThread.running = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MyThread.setRunningCreateIfTerminated(gameThread, false, gameCreator);
    }
}
