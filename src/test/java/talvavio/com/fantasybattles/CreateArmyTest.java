/*
 * Exercises army creation from the main menu. The automatic path uses a race button and a name
 * prompt to save a ready-made army, and the manual path picks units from a list page by page. Each
 * test reads the result back through the saved files, the stored army count and
 * Utils.readSavedArmies. The upgrade flags on MainActivity are static and shared by every test, so
 * they are cleared after each one.
 */
package talvavio.com.fantasybattles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import talvavio.com.fantasybattles.model.Army;
import talvavio.com.fantasybattles.model.Company;
import talvavio.com.fantasybattles.model.MeleeBase;
import talvavio.com.fantasybattles.model.RangeBase;
import talvavio.com.fantasybattles.model.SoldierBase;
import talvavio.com.fantasybattles.model.SpearBase;
import talvavio.com.fantasybattles.model.SubSoldierType;

@RunWith(RobolectricTestRunner.class)
public class CreateArmyTest {

    private MainActivity activity;

    @Before
    public void startMenu() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void dropUpgrades() {
        // Without this reset, the undead test's flag would stay set and change what later tests
        // see in the manual unit list.
        MainActivity.isUpgraded = MainActivity.undeadUpgrade = MainActivity.elfUpgrade = false;
    }

    private View openDialog(String tag) {
        // Dialog fragments are found by tag, and the cast gives access to their content view.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    private View createArmy() {
        activity.findViewById(R.id.createArmyButton).performClick();
        // The fragment transaction runs on the main looper, so it must be drained before the tag
        // lookup can find the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return openDialog("CREATE_ARMY");
    }

    private void giveName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        // The positive button confirms the name; idling afterwards lets the work it posts, such as
        // opening the manual unit dialog, finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void createAutomatic(int race, String name) {
        View dialog = createArmy();
        dialog.findViewById(R.id.automaticCreate).performClick();
        dialog.findViewById(race).performClick();
        giveName(name);
    }

    private int savedCount() {
        // The stored count of saved armies, 0 when nothing was ever saved; it also numbers the
        // files, so the first army lands in Army1.json and the second in Army2.json.
        return MainActivity.records.getInt("CRUSADER_ARMIES", 0);
    }

    @Test
    public void automaticArmiesAreSavedOneFileEach() {
        createAutomatic(R.id.templarCreateChoice, "The Lions");
        assertTrue(activity.getFileStreamPath("Army1.json").exists());
        assertEquals(1, savedCount());
        Army army = Utils.readSavedArmies(activity).get(0);
        assertEquals("The Lions", army.armyName);
        // The automatic army is expected to have 10 companies.
        assertEquals(10, army.getArmyComapanies().size());
        assertEquals(Army.ARMY_TYPES.HUMAN, army.getArmyCommander().subType.getArmyType());

        createAutomatic(R.id.jerusalemCreateChoice, "The Tusks");
        assertTrue(activity.getFileStreamPath("Army2.json").exists());
        assertEquals(2, savedCount());
        assertEquals(Army.ARMY_TYPES.ORC, Utils.readSavedArmies(activity).get(1).getArmyCommander().subType.getArmyType());
    }

    @Test
    public void aBlankNameSavesNothing() {
        // A name made only of spaces counts as blank, so no file is written and the count stays at
        // zero.
        createAutomatic(R.id.templarCreateChoice, "   ");
        assertFalse(activity.getFileStreamPath("Army1.json").exists());
        assertEquals(0, savedCount());
    }

    @Test
    public void undeadArmiesNeedTheUpgrade() {
        View dialog = createArmy();
        dialog.findViewById(R.id.automaticCreate).performClick();
        dialog.findViewById(R.id.hospitallerCreateChoice).performClick();
        // Without the upgrade, the undead choice opens a dialog titled Upgrade and saves nothing.
        assertEquals("Upgrade", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, savedCount());

        MainActivity.undeadUpgrade = true;
        // The same creation dialog is still open, so the race button can be pressed again once the
        // flag is set.
        dialog.findViewById(R.id.hospitallerCreateChoice).performClick();
        giveName("The Pale");
        assertEquals(1, savedCount());
        assertEquals(Army.ARMY_TYPES.UNDEAD, Utils.readSavedArmies(activity).get(0).getArmyCommander().subType.getArmyType());
    }

    private static void pick(ListView list, SubSoldierType subType) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SoldierBase) list.getAdapter().getItem(i)).subType == subType) {
                // Clicks the row with no view; both the position and the id are the row index.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(subType + " is not offered");
    }

    @Test
    public void aManualArmyHoldsExactlyTheChosenUnits() {
        createArmy().findViewById(R.id.manualCreate).performClick();
        giveName("Hand Picked");
        View dialog = openDialog("MANUAL_CREATE");
        ListView list = dialog.findViewById(R.id.manualChoiceList);
        // With the upgrade flags off, the manual list is expected to offer no undead or elf units.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Army.ARMY_TYPES race = ((SoldierBase) list.getAdapter().getItem(i)).subType.getArmyType();
            assertNotEquals(Army.ARMY_TYPES.UNDEAD, race);
            assertNotEquals(Army.ARMY_TYPES.ELF, race);
        }

        // First page: the general, then one archer for the honour guard, so the guard holds 2 with
        // the archer at index 1.
        pick(list, MeleeBase.MELEE_TYPES.HUMAN_GENERAL);
        pick(list, RangeBase.RANGE_TYPES.HUMAN_ARCHER);
        dialog.findViewById(R.id.manualNextButton).performClick();
        // Second page: the captain and one spearman; the single pick is expected to fill the
        // company to 10, with the captain first and nine spearmen after it.
        pick(list, MeleeBase.MELEE_TYPES.HUMAN_CAPTAIN);
        pick(list, SpearBase.SPEAR_TYPES.HUMAN_SPEARMAN);
        dialog.findViewById(R.id.manualNextButton).performClick();

        List<Army> armies = Utils.readSavedArmies(activity);
        assertEquals(1, armies.size());
        Army army = armies.get(0);
        assertEquals("Hand Picked", army.armyName);
        assertEquals("HUMAN_GENERAL", army.getArmyCommander().subType.getSubType());
        assertEquals(2, army.getHonurGuardCompany().getSize());
        assertEquals("HUMAN_ARCHER", army.getHonurGuardCompany().getCompanySoldiers().get(1).subType.getSubType());
        assertEquals(1, army.getArmyComapanies().size());
        Company company = army.getArmyComapanies().get(0);
        assertEquals(10, company.getSize());
        assertEquals("HUMAN_CAPTAIN", company.getCompanyCommander().subType.getSubType());
        // Indexes 1 to 9, which skips the captain at index 0.
        for (SoldierBase soldier : company.getCompanySoldiers().subList(1, 10)) {
            assertEquals("HUMAN_SPEARMAN", soldier.subType.getSubType());
        }
    }
}
