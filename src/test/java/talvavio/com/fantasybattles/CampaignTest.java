/*
 * Drives a campaign end to end through the real activities under Robolectric with native graphics.
 * Setup saves a two-company orc army as the only saved army, starts a campaign from the menu, and
 * keeps the panel, its CampaignHolder and the user's first map army in fields that every test
 * shares. Helpers turn map coordinates into touch events and step the panel's update loop by hand,
 * because nothing runs the game loop in a test. The tests then check fort ownership, the hand-off
 * to a battle and the result it returns, and saving on pause.
 */
package talvavio.com.fantasybattles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import talvavio.com.fantasybattles.model.Army;
import talvavio.com.fantasybattles.model.CampaignHolder;
import talvavio.com.fantasybattles.model.Company;
import talvavio.com.fantasybattles.model.Fortification;
import talvavio.com.fantasybattles.model.SoldierBase;
import talvavio.com.fantasybattles.view_model.MapArmy;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignTest {

    private ActivityController<CampaignActivity> controller;
    private CampaignPanel panel;
    private CampaignHolder campaign;
    private MapArmy ours;

    @Before
    public void startNewCampaign() throws Exception {
        // The army file and the saved count must exist before the campaign button is pressed, so
        // the menu is fully set up first.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestArmies.save(menu, Army.buildArmyOfSize("Conquerors", Army.ARMY_TYPES.ORC, 2), 1);
        menu.findViewById(R.id.campaignButton).performClick();
        // Picks the first entry of the dialog that the campaign button opens; the only army saved
        // here is Conquerors, with a stored count of 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Builds the campaign from the intent the menu actually started, so it receives whatever
        // extras the menu put on it.
        controller = Robolectric.buildActivity(CampaignActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        panel = controller.get().panel;
        campaign = panel.campaign;
        ours = campaign.userArmies.get(0);
    }

    private Fortification fort(String name) {
        for (Fortification fort : campaign.fortifications) {
            if (fort.name.equals(name)) return fort;
        }
        // Fails the test with the missing fort's name instead of returning null.
        throw new AssertionError(name);
    }

    private void tapMap(float x, float y) {
        // Reverses the panel's pan and zoom as screen = (map + offset) * scale, so map x 100 with
        // mPosX 20 at scale 1.5 lands at screen x 180.
        float screenX = (x + campaign.mPosX) * campaign.scaleFactor;
        float screenY = (y + campaign.mPosY) * campaign.scaleFactor;
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, screenX, screenY, 0));
    }

    private void march(float x, float y) {
        // The first tap selects our army at its own position, and the second gives the
        // destination.
        tapMap(ours.x, ours.y);
        tapMap(x, y);
    }

    private void takeStonebridge() {
        Fortification bridge = fort("Stonebridge");
        march(bridge.x, bridge.y);
        // Capped at 200 updates so an army that never arrives fails on the assertions instead of
        // hanging; the loop stops as soon as the fort turns USER.
        for (int i = 0; i < 200 && bridge.state != Fortification.FortState.USER; i++) {
            panel.update();
        }
    }

    @Test
    public void aNewCampaignShowsTheFortsAndBothSidesArmies() {
        assertEquals(5, campaign.fortifications.size());
        assertEquals("Conquerors", ours.army.armyName);
        assertEquals(fort("Highkeep").x, ours.x, 0);
        assertEquals(Army.ARMY_TYPES.ORC, campaign.userArmy);
        assertNotEquals(Army.ARMY_TYPES.ORC, campaign.enemyArmy);
        assertEquals(2, campaign.enemyArmies.size());
        for (MapArmy enemy : campaign.enemyArmies) {
            assertEquals(campaign.enemyArmy, enemy.army.getArmyCommander().subType.getArmyType());
            // The enemy at x 340 is expected to hold Ravenhold and the other one Ashfort, and each
            // fort must still be owned by the enemy.
            assertEquals(Fortification.FortState.ENEMY, fort(enemy.x == 340 ? "Ravenhold" : "Ashfort").state);
        }
        for (Fortification fort : campaign.fortifications) {
            assertNotNull(fort.bitmap);
        }
        // Only checks that drawing the whole map onto an 800 by 480 canvas throws nothing.
        panel.render(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void anArmySentToANeutralFortTakesIt() {
        takeStonebridge();
        assertEquals(Fortification.FortState.USER, fort("Stonebridge").state);
        assertEquals(Fortification.FortState.NEUTRAL, fort("Greywatch").state);
    }

    @Test
    public void meetingAnEnemyArmyOpensABattleWhoseResultTheMapKeeps() throws Exception {
        MapArmy theirs = campaign.enemyArmies.get(0);
        march(theirs.x, theirs.y);
        ShadowActivity shadow = shadowOf(controller.get());
        // The menu's start of the campaign is on the list first.
        shadow.getNextStartedActivityForResult();
        ShadowActivity.IntentForResult battle = null;
        // No real loop runs, so updates are pumped until the panel starts the battle, up to 400
        // times.
        for (int i = 0; i < 400 && battle == null; i++) {
            panel.update();
            battle = shadow.getNextStartedActivityForResult();
        }
        assertEquals(BattleActivity.class.getName(), battle.intent.getComponent().getClassName());
        assertSame(theirs.army, battle.intent.getSerializableExtra(BattleActivity.ENEMY_ARMY));

        // A JSON round trip makes a separate Army, so the assertSame below can prove the map took
        // the returned army rather than keeping its own.
        Army survivors = new Army(new JSONObject(ours.army.toJSON().toString()));
        Company company = survivors.getArmyComapanies().get(0);
        SoldierBase fallen = company.getCompanySoldiers().get(1);
        // Kills the second soldier of the first company and the commander; the map is expected to
        // drop that soldier and bring the commander back.
        fallen.dead = survivors.getArmyCommander().dead = true;
        shadow.receiveResult(battle.intent, Activity.RESULT_OK, new Intent()
                .putExtra(BattleActivity.USER_WON, true)
                .putExtra(BattleActivity.USER_ARMY, survivors)
                .putExtra(BattleActivity.ENEMY_ARMY, theirs.army));

        assertFalse(campaign.enemyArmies.contains(theirs));
        assertEquals(1, campaign.enemyArmies.size());
        assertSame(survivors, ours.army);
        assertFalse(survivors.getArmyCommander().dead);
        assertFalse(company.getCompanySoldiers().contains(fallen));
        assertEquals(survivors.getArmySize(), survivors.getArmySizeAlive());
    }

    @Test
    public void aPausedCampaignResumesAsItWas() throws Exception {
        takeStonebridge();
        controller.pause();
        String saved = campaign.toJSON().toString();

        // Built with no intent, so the only source for its state is whatever pausing the first
        // activity saved.
        CampaignActivity resumed = Robolectric.buildActivity(CampaignActivity.class).setup().get();
        assertEquals(saved, resumed.panel.campaign.toJSON().toString());
        assertTrue(saved.contains("Conquerors"));
    }
}
