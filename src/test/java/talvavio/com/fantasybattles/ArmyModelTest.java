/*
 * Checks the Army and Company model under Robolectric: JSON round trips of generated armies,
 * reading saved army files, company counts and logical numbering, the pruning after a campaign
 * battle, and how a company's order moves its soldiers. The movement tests place soldiers by hand
 * on a fresh CoordinateMap against an enemy army built from a name only, so only the order and
 * collisions steer them. The positions they assert follow from a user soldier moving two units per
 * update.
 */
package talvavio.com.fantasybattles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talvavio.com.fantasybattles.model.Army;
import talvavio.com.fantasybattles.model.Company;
import talvavio.com.fantasybattles.model.CoordinateMap;
import talvavio.com.fantasybattles.model.DeathUnit;
import talvavio.com.fantasybattles.model.MeleeBase;
import talvavio.com.fantasybattles.model.RangeProjectile;
import talvavio.com.fantasybattles.model.SoldierBase;

@RunWith(RobolectricTestRunner.class)
public class ArmyModelTest {

    @Test
    public void generatedArmiesOfEveryRaceReadBackWhole() throws Exception {
        for (Army.ARMY_TYPES race : Army.ARMY_TYPES.values()) {
            Army army = new Army("Host of " + race, race);
            army.setArmyFileNum((short) 7);
            // One dead soldier deep in the army checks that the dead flag survives the trip, not
            // just its default.
            army.getArmyComapanies().get(3).getCompanySoldiers().get(4).dead = true;
            String json = army.toJSON().toString();

            Army back = new Army(new JSONObject(json));
            // Comparing the JSON text checks that every saved field, the file number 7 included,
            // reads back unchanged.
            assertEquals(json, back.toJSON().toString());
            assertEquals(10, back.getArmyComapanies().size());
            assertTrue(back.getArmyComapanies().get(3).getCompanySoldiers().get(4).dead);
            for (SoldierBase soldier : back.getWholeArmy()) {
                assertEquals(race, soldier.subType.getArmyType());
            }
            for (Company company : back.getArmyComapanies()) {
                for (SoldierBase soldier : company.getCompanySoldiers()) {
                    // Each company rolls one soldier type for all its members, so every soldier
                    // shares its commander's base type.
                    assertEquals(company.getCompanyCommander().baseType, soldier.baseType);
                }
            }
            // The army commander heads the HonurGuard company, and getCommanderCompany finds a
            // company from its commander, both for that company and for an ordinary first company.
            assertSame(back.getArmyCommander(), back.getHonurGuardCompany().getCompanySoldiers().get(0));
            assertSame(back.getHonurGuardCompany(), Army.getCommanderCompany(back.getArmyCommander(), back));
            Company first = back.getArmyComapanies().get(0);
            assertSame(first, Army.getCommanderCompany(first.getCompanySoldiers().get(0), back));
        }
    }

    @Test
    public void savedArmyFilesReadBack() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Army army = new Army("The Saved", Army.ARMY_TYPES.ORC);
        // The count points past a file that was never written; it is passed over.
        TestArmies.save(activity, army, 2);

        List<Army> armies = Utils.readSavedArmies(activity);
        // Only one of the counted entries has a file, so one army comes back, equal in JSON to the
        // one saved.
        assertEquals(1, armies.size());
        assertEquals(army.toJSON().toString(), armies.get(0).toJSON().toString());
    }

    @Test
    public void armyRules() {
        assertEquals(3, Army.buildArmyOfSize("Few", Army.ARMY_TYPES.HUMAN, 3).getArmyComapanies().size());
        assertEquals(9, Army.buildArmyOfSize("Most", Army.ARMY_TYPES.HUMAN, 9).getArmyComapanies().size());

        Army army = new Army("Numbered", Army.ARMY_TYPES.ELF);
        // Ten companies plus the HonurGuard company, which is logical company 0, give 11, and
        // every index maps back to itself.
        assertEquals(11, army.getLogicalCompanyNumber());
        for (int i = 0; i < army.getLogicalCompanyNumber(); i++) {
            assertEquals(i, army.getLogicalArmyCompanyNum(army.getLogicalCompany(i)));
        }
        assertSame(army.getHonurGuardCompany(), army.getLogicalCompany(0));
        // A company outside the army has no logical number.
        assertEquals(-1, army.getLogicalArmyCompanyNum(new Company(Army.ARMY_TYPES.ELF)));
    }

    @Test
    public void afterACampaignBattleCommandersLiveAndTheOtherDeadArePruned() {
        Army army = new Army("Survivors", Army.ARMY_TYPES.HUMAN);
        Company company = army.getArmyComapanies().get(0);
        company.setCurrentOrder(Company.CompanyOrder.ADVANCE);
        SoldierBase captain = company.getCompanyCommander();
        SoldierBase fallen = company.getCompanySoldiers().get(1);
        SoldierBase guard = army.getHonurGuardCompany().getCompanySoldiers().get(1);
        // Kills the company commander, one of his soldiers, one HonurGuard soldier and the army
        // commander.
        captain.dead = fallen.dead = guard.dead = army.getArmyCommander().dead = true;

        army.reinitalizeAfterCampaignBattle();

        // Commanders are revived rather than pruned, while the other dead leave their lists. The
        // company drops to 9 and the HonurGuard company is left with 5, so the alive count equals
        // the full size again.
        assertFalse(captain.dead);
        assertFalse(army.getArmyCommander().dead);
        assertTrue(company.getCompanySoldiers().contains(captain));
        assertFalse(company.getCompanySoldiers().contains(fallen));
        assertFalse(army.getHonurGuardCompany().getCompanySoldiers().contains(guard));
        assertEquals(9, company.getSize());
        assertEquals(5, army.getHonurGuardCompany().getSize());
        assertEquals(army.getArmySize(), army.getArmySizeAlive());
    }

    @Test
    public void aUserCompanyMovesRightOnAdvanceLeftOnRetreatAndToItsDestination() {
        Army army = TestArmies.army("Marchers", SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HUMAN_GENERAL,
                SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HUMAN_FOOTMAN, 1, 3);
        Company company = army.getArmyComapanies().get(0);
        List<SoldierBase> soldiers = company.getCompanySoldiers();
        for (int i = 0; i < soldiers.size(); i++) {
            SoldierBase soldier = soldiers.get(i);
            soldier.setUserArmy(true);
            SoldierBase.assignAnimation(soldier, false, SoldierBase.ANIMATION_STATE.STANDING);
            // Soldiers stand 40 apart, well over COLLISION_DISTANCE, so no correction shifts them
            // and each moves by the order alone.
            soldier.setX(300 + i * 40);
            soldier.setY(100);
        }
        CoordinateMap<SoldierBase> map = new CoordinateMap<>();
        List<DeathUnit> deaths = new ArrayList<>();
        List<RangeProjectile> projectiles = new ArrayList<>();
        Army enemy = new Army("Nobody");
        SoldierBase first = soldiers.get(0);

        company.setCurrentOrder(Company.CompanyOrder.ADVANCE);
        company.update(false, map, 1200, 500, enemy, deaths, projectiles);
        // One ADVANCE update moves a user soldier two to the right: 300 to 302, and 380 to 382.
        assertEquals(302, first.x, 0);
        assertEquals(382, soldiers.get(2).x, 0);

        company.setCurrentOrder(Company.CompanyOrder.RETREAT);
        company.update(false, map, 1200, 500, enemy, deaths, projectiles);
        company.update(false, map, 1200, 500, enemy, deaths, projectiles);
        // Two RETREAT updates take it two to the left each: 302 - 4 = 298.
        assertEquals(298, first.x, 0);

        company.destX = 298;
        company.destY = 300;
        company.setCurrentOrder(Company.CompanyOrder.MOVE_TO);
        for (int i = 0; i < 10; i++) {
            company.update(false, map, 1200, 500, enemy, deaths, projectiles);
        }
        // Already on the destination's x, it only climbs in y, two per update: 100 + 10 * 2 = 120.
        assertEquals(120, first.y, 0);
        assertEquals(298, first.x, 0);
    }

    @Test
    public void aCrowdedCompanyOrderedToMoveComesApartAndReachesItsPoint() {
        Army army = TestArmies.army("Crowd", SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HUMAN_GENERAL,
                SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HUMAN_FOOTMAN, 1, 10);
        Company company = army.getArmyComapanies().get(0);
        for (SoldierBase soldier : company.getCompanySoldiers()) {
            soldier.setUserArmy(true);
            SoldierBase.assignAnimation(soldier, false, SoldierBase.ANIMATION_STATE.STANDING);
            soldier.setX(100);
            soldier.setY(100);
        }
        CoordinateMap<SoldierBase> map = new CoordinateMap<>();
        List<DeathUnit> deaths = new ArrayList<>();
        List<RangeProjectile> projectiles = new ArrayList<>();
        Army enemy = new Army("Nobody");
        // Every soldier starts on one point, so they must first separate. The straight run of
        // about 361 takes some 180 updates at two each, and the 300 updates leave room for that.
        company.destX = 400;
        company.destY = 300;
        company.setCurrentOrder(Company.CompanyOrder.MOVE_TO);
        for (int i = 0; i < 300; i++) {
            company.update(false, map, 1200, 500, enemy, deaths, projectiles);
        }
        for (SoldierBase soldier : company.getCompanySoldiers()) {
            assertTrue(SoldierBase.distance(soldier, 400, 300) < 50);
        }
    }

    @Test
    public void aSoldierAdvancingOutOfACollisionStandsWhereItsCorrectionFoundRoom() {
        CoordinateMap<SoldierBase> map = new CoordinateMap<>();
        // Both start at x 100 on the user's side, so they share one point.
        SoldierBase mover = TestArmies.soldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HUMAN_FOOTMAN, true, 100, map);
        SoldierBase other = TestArmies.soldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HUMAN_FOOTMAN, true, 100, map);
        // Put again now that the other stands there, so the map marks it in collision.
        map.put(mover, mover.getMappableX(), mover.getMappableY());
        Army enemy = new Army("Nobody");
        // Stops at the first update that moves the mover off x 100, then checks that it landed
        // more than COLLISION_DISTANCE from the other.
        for (int i = 0; i < 20 && mover.x == 100; i++) {
            mover.update(Company.CompanyOrder.ADVANCE, true, 400, 100, map, 1200, 500, enemy, new ArrayList<>(), new ArrayList<>());
        }
        assertTrue(CoordinateMap.distance(mover, other) > 8);
    }
}
