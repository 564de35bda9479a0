/*
 * A dialog that builds an army one list pick at a time. It steps through general, then honour
 * guard, then captain and soldiers, with the last two repeating for each company. Each step
 * refills the list with one fresh soldier of every allowed sub type. The button skips the rest of
 * the guard, or saves the army while a captain is being chosen. Saving passes the army to
 * CreateOptions.saveArmy and closes the dialog, and a tenth company also triggers a save.
 */
package talvavio.com.fantasybattles.Dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import talvavio.com.fantasybattles.MainActivity;
import talvavio.com.fantasybattles.R;
import talvavio.com.fantasybattles.model.Army;
import talvavio.com.fantasybattles.model.CavBase;
import talvavio.com.fantasybattles.model.Company;
import talvavio.com.fantasybattles.model.MageBase;
import talvavio.com.fantasybattles.model.MeleeBase;
import talvavio.com.fantasybattles.model.RangeBase;
import talvavio.com.fantasybattles.model.SoldierBase;
import talvavio.com.fantasybattles.model.SpearBase;
import talvavio.com.fantasybattles.model.SubSoldierType;

/**
 * Builds an army by hand: the general, up to five of his honour guard, then up to ten companies,
 * each a captain and nine regular soldiers of one type, all of the general's race.
 */
public class ManualArmyCreateOptions extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The army name travels in the fragment arguments, which Android keeps when it re-creates the
     * fragment.
     */
    private static final String ARMY_NAME = "ARMY_NAME";
    private static final int GUARD_SIZE = 5;
    private static final int MAX_COMPANIES = 10;
    private static final int REGULAR_SOLDIERS = 9;
    /**
     * Every sub type, indexed by SOLDIER_TYPE ordinal.
     */
    private static final SubSoldierType[][] SUB_TYPES = {MeleeBase.MELEE_TYPES.values(), RangeBase.RANGE_TYPES.values(),
            CavBase.CAV_TYPES.values(), SpearBase.SPEAR_TYPES.values(), MageBase.MAGE_TYPES.values()};

    /**
     * The CAPTAIN and SOLDIERS steps repeat once for each company.
     */
    private enum Step {GENERAL, GUARD, CAPTAIN, SOLDIERS}

    private Step step;
    private Army army;
    private SoldierBase captain;
    private final List<SoldierBase> choices = new ArrayList<>();
    private ArrayAdapter<SoldierBase> adapter;
    private TextView title;
    private Button next;

    public static ManualArmyCreateOptions newInstance(String armyName) {
        ManualArmyCreateOptions dialog = new ManualArmyCreateOptions();
        Bundle args = new Bundle();
        args.putString(ARMY_NAME, armyName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.manual_create_layout, container, false);
        title = rootView.findViewById(R.id.manualStepTitle);
        next = rootView.findViewById(R.id.manualNextButton);
        ListView list = rootView.findViewById(R.id.manualChoiceList);
        // Each row shows the soldier's picture and his description.
        adapter = new ArrayAdapter<SoldierBase>(getActivity(), R.layout.soldier_choice_row, R.id.soldierChoiceText, choices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((ImageView) row.findViewById(R.id.soldierChoiceImage)).setImageBitmap(getItem(position).getBitmapForViewing());
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        next.setOnClickListener(this);
        // The army starts with only its name; the first step adds the general.
        army = new Army(getArguments().getString(ARMY_NAME));
        show(Step.GENERAL);
        return rootView;
    }

    /**
     * The general may be of any race the player may use; everyone after him is of his race.
     */
    private void show(Step step) {
        this.step = step;
        choices.clear();
        for (SoldierBase.SOLDIER_TYPE type : SoldierBase.SOLDIER_TYPE.values()) {
            for (SubSoldierType subType : SUB_TYPES[type.ordinal()]) {
                // At GENERAL the race filter is canUse. After that only the general's race passes,
                // which relies on createArmyCommander having run before GUARD is shown.
                if (step == Step.GENERAL ? canUse(subType.getArmyType()) : subType.getArmyType() == army.getArmyCommander().subType.getArmyType()) {
                    // One soldier is added for each matching sub type, grouped by SOLDIER_TYPE and
                    // then by sub type order.
                    choices.add(Company.createSoldier(type, subType));
                }
            }
        }
        adapter.notifyDataSetChanged();
        // There is no button while choosing the general or the soldiers: a general is required,
        // and picking the soldiers completes a company.
        next.setVisibility(step == Step.GUARD || step == Step.CAPTAIN ? View.VISIBLE : View.GONE);
        // Next skips the rest of the guard; Save ends the army at a captain step, before that
        // company has been added.
        next.setText(step == Step.GUARD ? "Next" : "Save");
        showTitle();
    }

    private void showTitle() {
        // This is the number of the company being built, one more than those finished, so with two
        // done it reads company 3.
        int company = army.getArmyComapanies().size() + 1;
        switch (step) {
            case GENERAL:
                title.setText("Select your general");
                break;
            case GUARD:
                // The count shown is the company size minus one, so a size of 3 reads as 2 of 5.
                title.setText(String.format("Select your honour guard (%d of %d)", army.getHonurGuardCompany().getSize() - 1, GUARD_SIZE));
                break;
            case CAPTAIN:
                title.setText(String.format("Select the captain of company %d", company));
                break;
            case SOLDIERS:
                title.setText(String.format("Select the soldiers of company %d", company));
                break;
        }
    }

    /**
     * Undead and Elf units need the full upgrade or that race's own, as in CreateOptions.
     */
    private static boolean canUse(Army.ARMY_TYPES race) {
        switch (race) {
            case UNDEAD:
                return MainActivity.isUpgraded || MainActivity.undeadUpgrade;
            case ELF:
                return MainActivity.isUpgraded || MainActivity.elfUpgrade;
            default:
                return true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SoldierBase picked = choices.get(position);
        // The picked soldier joins the army; a new one of his kind takes his place in the list.
        choices.set(position, Company.createSoldier(picked.baseType, picked.subType));
        adapter.notifyDataSetChanged();
        switch (step) {
            case GENERAL:
                army.createArmyCommander(picked);
                show(Step.GUARD);
                break;
            case GUARD:
                army.getHonurGuardCompany().getCompanySoldiers().add(picked);
                // Moves on once the size passes GUARD_SIZE; if the general is counted in that
                // company, the fifth guard brings it to 6.
                if (army.getHonurGuardCompany().getSize() > GUARD_SIZE) show(Step.CAPTAIN);
                else showTitle();
                break;
            case CAPTAIN:
                // The captain is held until the soldier type is picked, so the army gets no
                // partial company.
                captain = picked;
                show(Step.SOLDIERS);
                break;
            case SOLDIERS:
                // The picked soldier only sets the type; the company is the captain plus nine new
                // soldiers of that kind, ten in all.
                List<SoldierBase> soldiers = new ArrayList<>();
                soldiers.add(captain);
                for (int i = 0; i < REGULAR_SOLDIERS; i++) {
                    soldiers.add(Company.createSoldier(picked.baseType, picked.subType));
                }
                army.getArmyComapanies().add(new Company(captain, soldiers));
                // Reaching the tenth company saves without a button press.
                if (army.getArmyComapanies().size() >= MAX_COMPANIES) save();
                else show(Step.CAPTAIN);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The button is shown only at GUARD and CAPTAIN, so any other click is a save from the
        // captain step.
        if (step == Step.GUARD) show(Step.CAPTAIN);
        else save();
    }

    private void save() {
        CreateOptions.saveArmy(getActivity(), army);
        dismiss();
    }
}
