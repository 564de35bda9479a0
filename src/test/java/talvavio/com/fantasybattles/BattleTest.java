/*
 * Robolectric tests run in native graphics mode so that drawing onto a real bitmap Canvas works.
 * They cover a whole battle through BattleActivity, the main menu's battle button, CoordinateMap
 * look-ups and collisions, a column marching along itself, spear damage and a mage's casting. The
 * map tests use the private Unit class, whose counted flag can be cleared after a put. The soldier
 * tests put soldiers on a fresh CoordinateMap and call update or attack by hand instead of running
 * the game loop.
 */
package talvavio.com.fantasybattles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import talvavio.com.fantasybattles.model.Army;
import talvavio.com.fantasybattles.model.CavBase;
import talvavio.com.fantasybattles.model.Company;
import talvavio.com.fantasybattles.model.CoordinateMap;
import talvavio.com.fantasybattles.model.DeathUnit;
import talvavio.com.fantasybattles.model.MageBase;
import talvavio.com.fantasybattles.model.MeleeBase;
import talvavio.com.fantasybattles.model.RangeBase;
import talvavio.com.fantasybattles.model.RangeProjectile;
import talvavio.com.fantasybattles.model.SoldierBase;
import talvavio.com.fantasybattles.model.SpearBase;
import talvavio.com.fantasybattles.model.SubSoldierType;
import talvavio.com.fantasybattles.model.interfaces.MappableCoordinate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {

    @Test
    public void aBattleIsFoughtUntilOneSideHasNoneAlive() {
        // The user's army holds; the enemy's archers and mages advance on it, shooting as they come.
        Army riders = TestArmies.army("Riders", SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HUMAN_GENERAL,
                SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.HUMAN_MOUNTED_KNIGHT, 1, 3);
        Army archers = TestArmies.army("Bowmen", SoldierBase.SOLDIER_TYPE.RANGE, RangeBase.RANGE_TYPES.ORC_ARCHER,
                SoldierBase.SOLDIER_TYPE.MAGE, MageBase.MAGE_TYPES.ORC_SHAMAN, 1, 3);
        BattleActivity activity = Robolectric.buildActivity(BattleActivity.class, new Intent()
                .putExtra(BattleActivity.USER_ARMY, riders).putExtra(BattleActivity.ENEMY_ARMY, archers)).setup().get();
        BattlePanel panel = activity.panel;
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        boolean arrows = false, explosions = false;
        // Updates until the battle's end dialog appears, at most 20000 times, noting whether
        // arrows were ever in flight and drawing once on the first frame that has an animation.
        for (int i = 0; i < 20000 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            panel.update();
            arrows |= !panel.projectiles.isEmpty();
            if (!panel.animations.isEmpty() && !explosions) {
                explosions = true;
                panel.render(canvas);
            }
        }
        assertTrue(arrows);
        assertTrue(explosions);
        assertFalse(panel.deathQueue.isEmpty());
        // The side with no one alive lost; the next assertion makes sure the loop ended on a real
        // result.
        boolean userWon = archers.getArmySizeAlive() == 0;
        assertTrue(userWon || riders.getArmySizeAlive() == 0);
        panel.render(canvas);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(userWon ? "Victory" : "Defeat", shadowOf(dialog).getTitle().toString());
        // Confirming the dialog must finish the screen with a result holding the winner and the
        // very same army objects. The default !userWon makes a missing USER_WON extra fail.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click left queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(userWon, result.getBooleanExtra(BattleActivity.USER_WON, !userWon));
        assertSame(riders, result.getSerializableExtra(BattleActivity.USER_ARMY));
        assertSame(archers, result.getSerializableExtra(BattleActivity.ENEMY_ARMY));
    }

    @Test
    public void theBattleButtonPitsAChosenArmyAgainstAGeneratedEnemy() throws Exception {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.battleButton).performClick();
        // With no saved armies the button only shows a toast and starts nothing.
        assertEquals(menu.getString(R.string.no_armies), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        TestArmies.save(menu, Army.buildArmyOfSize("Chosen", Army.ARMY_TYPES.HUMAN, 3), 1);
        menu.findViewById(R.id.battleButton).performClick();
        // The single saved army is row 0 of the choice dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent battle = shadowOf(menu).getNextStartedActivity();
        assertEquals(BattleActivity.class.getName(), battle.getComponent().getClassName());
        assertEquals("Chosen", ((Army) battle.getSerializableExtra(BattleActivity.USER_ARMY)).armyName);
        Army enemy = (Army) battle.getSerializableExtra(BattleActivity.ENEMY_ARMY);
        assertTrue(Army.ARMY_NAMES.contains(enemy.armyName));
        // The generated enemy takes a name from ARMY_NAMES and the chosen army's three companies.
        assertEquals(3, enemy.getArmyComapanies().size());
    }

    /**
     * A point on the map of one side.
     */
    private static class Unit implements MappableCoordinate {
        final int x, y;
        final boolean user;
        /**
         * Cleared after a put to make the map pass this unit over in look-ups and collisions.
         */
        boolean counted = true;

        Unit(int x, int y, boolean user) {
            this.x = x;
            this.y = y;
            this.user = user;
        }

        public boolean canCountCoordinates() {
            return counted;
        }

        public int getMappableX() {
            return x;
        }

        public int getMappableY() {
            return y;
        }

        public boolean isUserArmyForMappable() {
            return user;
        }
    }

    /**
     * Puts the unit at its own point and hands it back, so a test can keep a reference while
     * adding it.
     */
    private static Unit put(CoordinateMap<Unit> map, Unit unit) {
        map.put(unit, unit.x, unit.y);
        return unit;
    }

    @Test
    public void theMapFindsLivingEnemiesWithinRange() {
        CoordinateMap<Unit> map = new CoordinateMap<>();
        // The shooter's friend at 105 is skipped for being on its side, and the fallen enemy at
        // 110 for not being counted. That leaves near at 40 and far at 100 as the only candidates.
        Unit shooter = put(map, new Unit(100, 100, true));
        put(map, new Unit(105, 100, true));
        Unit fallen = put(map, new Unit(110, 100, false));
        fallen.counted = false;
        Unit near = put(map, new Unit(140, 100, false));
        Unit far = put(map, new Unit(200, 100, false));

        // Ranges include their bound, so 40 finds near while 39 finds nothing.
        assertSame(near, map.getClosestUnitWithinGeneralLocation(shooter, 40));
        assertNull(map.getClosestUnitWithinGeneralLocation(shooter, 39));
        List<Unit> hit = map.getClosestUnitsWithinGeneralLocation(shooter, 100);
        assertEquals(2, hit.size());
        assertTrue(hit.contains(near) && hit.contains(far));
        // From 110 with range 5, only the friend at 105 and the fallen one lie in reach, and
        // neither counts for a user-side query.
        assertTrue(map.getClosestUnitsWithinGeneralLocation(new Unit(110, 100, true), 5).isEmpty());
    }

    @Test
    public void unitsCollideOnlyWithLivingUnitsTooClose() {
        CoordinateMap<Unit> map = new CoordinateMap<>();
        Unit first = put(map, new Unit(100, 100, true));
        Unit second = put(map, new Unit(105, 100, false));
        // second lies 5 from first, inside COLLISION_DISTANCE 8. first was put while alone, so
        // only second is flagged.
        assertTrue(map.collisionMap.get(second));

        map.put(second, 130, 100);
        // At 130 it is 30 away, so its flag clears.
        assertFalse(map.collisionMap.get(second));

        second.counted = false;
        // first is judged while second still stands at 130, and second, no longer counted, is
        // never flagged. A put only refreshes the flag of the unit being put.
        map.put(first, 100, 100);
        map.put(second, 100, 100);
        assertFalse(map.collisionMap.get(first));
        assertFalse(map.collisionMap.get(second));
    }

    @Test
    public void aColumnOrderedToMoveStraightAlongItselfGetsNearItsPoint() {
        // A column 10 apart on the destination's x, which the map and collisionCorrection must judge alike.
        CoordinateMap<SoldierBase> map = new CoordinateMap<>();
        List<SoldierBase> soldiers = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            soldiers.add(TestArmies.soldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HUMAN_FOOTMAN, true, 100, map));
            // The column runs 300, 310, up to 340 in y at x 100. Its gaps of 10 stay just over
            // COLLISION_DISTANCE, and the destination at y 40 lies straight ahead.
            soldiers.get(i).setY(300 + 10 * i);
        }
        Company company = new Company(soldiers.get(0), soldiers);
        company.destX = 100;
        company.destY = 40;
        company.setCurrentOrder(Company.CompanyOrder.MOVE_TO);
        Army enemy = new Army("Nobody");
        List<DeathUnit> deaths = new ArrayList<>();
        List<RangeProjectile> projectiles = new ArrayList<>();
        // 600 updates leave ample room for the longest leg, 300 from y 340 to 40, even with
        // collision detours.
        for (int i = 0; i < 600; i++) {
            company.update(false, map, 1200, 500, enemy, deaths, projectiles);
        }
        for (SoldierBase soldier : soldiers) {
            assertTrue(SoldierBase.distance(soldier, 100, 40) < 50);
        }
    }

    private static int healthLostToSpear(SoldierBase.SOLDIER_TYPE type, SubSoldierType subType) {
        CoordinateMap<SoldierBase> map = new CoordinateMap<>();
        // The spearman at x 100 and the target at x 150 stand on opposite sides.
        SoldierBase spearman = TestArmies.soldier(SoldierBase.SOLDIER_TYPE.SPEAR, SpearBase.SPEAR_TYPES.HUMAN_SPEARMAN, true, 100, map);
        SoldierBase target = TestArmies.soldier(type, subType, false, 150, map);
        int health = target.health;
        List<DeathUnit> deaths = new ArrayList<>();
        // One strike lands every three attack frames.
        for (int i = 0; i < 3; i++) {
            spearman.attack(new Army("Targets"), map, deaths, null);
        }
        // The health lost over the three frames, which is the single strike.
        return health - target.health;
    }

    @Test
    public void spearsDoDoubleDamageToCavalry() {
        // The warg, a cavalry unit, loses twice what the warrior does: 40 against 20.
        assertEquals(40, healthLostToSpear(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.ORC_WARG));
        assertEquals(20, healthLostToSpear(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.ORC_WARRIOR));
    }

    @Test
    public void aMageLongWithoutATargetCastsSoonOnceOneComesInRange() {
        CoordinateMap<SoldierBase> map = new CoordinateMap<>();
        SoldierBase mage = TestArmies.soldier(SoldierBase.SOLDIER_TYPE.MAGE, MageBase.MAGE_TYPES.ORC_SHAMAN, true, 100, map);
        List<DeathUnit> deaths = new ArrayList<>();
        List<RangeProjectile> spells = new ArrayList<>();
        // Two hundred attack frames with no enemy on the map leave the mage long without a target.
        for (int i = 0; i < 200; i++) {
            mage.attack(new Army("Nobody"), map, deaths, spells);
        }
        // An enemy at x 300 now stands 200 from the mage.
        TestArmies.soldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HUMAN_FOOTMAN, false, 300, map);
        for (int i = 0; i < 10 && spells.isEmpty(); i++) {
            mage.attack(new Army("Nobody"), map, deaths, spells);
        }
        // The loop stops at the first spell, so exactly one is expected within ten frames.
        assertEquals(1, spells.size());
    }
}
