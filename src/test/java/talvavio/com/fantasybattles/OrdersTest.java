/*
 * Starts a battle between two small, equal armies and gives companies orders the way a player
 * would: tap a commander, choose from the order dialog, and for some orders tap a destination.
 * Panel updates are pumped by hand, and positions are read straight from the soldier objects.
 */
package talvavio.com.fantasybattles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import talvavio.com.fantasybattles.model.Army;
import talvavio.com.fantasybattles.model.Company;
import talvavio.com.fantasybattles.model.MeleeBase;
import talvavio.com.fantasybattles.model.SoldierBase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

    private BattlePanel panel;
    private Army user, enemy;

    @Before
    public void startBattle() {
        // A general plus 2 companies of 3 footmen each; the enemy army mirrors it with orcs.
        user = TestArmies.army("Ours", SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HUMAN_GENERAL,
                SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HUMAN_FOOTMAN, 2, 3);
        enemy = TestArmies.army("Theirs", SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.ORC_CHIEF,
                SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.ORC_WARRIOR, 2, 3);
        panel = Robolectric.buildActivity(BattleActivity.class, new Intent()
                .putExtra(BattleActivity.USER_ARMY, user).putExtra(BattleActivity.ENEMY_ARMY, enemy)).setup().get().panel;
    }

    private void touch(int action, float x, float y) {
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tapField(float x, float y) {
        // The same map-to-screen conversion the panel uses when drawing: (field + offset) * scale.
        float screenX = (x + panel.offsetX) * panel.scale;
        float screenY = (y + panel.offsetY) * panel.scale;
        touch(MotionEvent.ACTION_DOWN, screenX, screenY);
        touch(MotionEvent.ACTION_UP, screenX, screenY);
        // Lets the order dialog that a tap opens be posted before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(SoldierBase soldier) {
        tapField(soldier.getMappableX(), soldier.getMappableY());
    }

    private void order(Company.CompanyOrder order) {
        // Relies on the dialog listing the orders in CompanyOrder's declaration order, so each
        // ordinal is its row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(order.ordinal());
    }

    private void update(int times) {
        for (int i = 0; i < times; i++) {
            panel.update();
        }
    }

    @Test
    public void anOrderedCompanyAdvancesWhileTheOthersHold() {
        Company ordered = user.getArmyComapanies().get(0);
        Company holding = user.getArmyComapanies().get(1);
        tap(ordered.getCompanyCommander());
        assertSame(ordered.getCompanyCommander(), panel.selected);
        order(Company.CompanyOrder.ADVANCE);

        // Index 2 is a plain footman, because index 0 doubles as the company's commander.
        float orderedX = ordered.getCompanySoldiers().get(2).x;
        float holdingX = holding.getCompanySoldiers().get(2).x;
        update(5);
        // Five updates are expected to move an advancing soldier exactly 10 units, 2 per update,
        // while the holding company does not move at all.
        assertEquals(orderedX + 10, ordered.getCompanySoldiers().get(2).x, 0);
        assertEquals(holdingX, holding.getCompanySoldiers().get(2).x, 0);
    }

    @Test
    public void moveToSendsTheCompanyToTheNextTap() {
        SoldierBase captain = user.getArmyComapanies().get(1).getCompanyCommander();
        tap(captain);
        order(Company.CompanyOrder.MOVE_TO);
        tapField(300, 500);

        // After 10 updates the captain must be more than 20 units nearer the tapped point and have
        // a y above 140.
        float before = SoldierBase.distance(captain, 300, 500);
        update(10);
        assertTrue(SoldierBase.distance(captain, 300, 500) < before - 20);
        assertTrue(captain.y > 140);
    }

    @Test
    public void aTapOnAnEnemySelectsNothingAndADragPans() {
        // An enemy commander cannot be selected, and tapping it opens no order dialog.
        tap(enemy.getArmyComapanies().get(0).getCompanyCommander());
        assertNull(panel.selected);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Drags 60 screen pixels right and 20 down, which should pan by 60 and 20 divided by the
        // scale; the test expects the offset to start at zero. The final up must not count as a
        // tap, so still no dialog opens.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 100);
        touch(MotionEvent.ACTION_MOVE, 160, 120);
        touch(MotionEvent.ACTION_UP, 160, 120);
        assertEquals(60 / panel.scale, panel.offsetX, 0.01);
        assertEquals(20 / panel.scale, panel.offsetY, 0.01);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
