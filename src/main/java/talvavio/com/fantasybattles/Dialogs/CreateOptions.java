/*
 * Runs the army-creation dialog in steps: the user first picks manual or automatic creation, and
 * automatic creation then reveals the army-type choices. Both paths open a name prompt. The
 * automatic path builds an Army of the chosen type and writes it through saveArmy, while the
 * manual path passes the name to ManualArmyCreateOptions. The auto flag is the shared state: the
 * first choice sets it, it decides whether type taps do anything, and it picks the branch taken
 * once a name is entered. The UNDEAD and ELF types are available only when MainActivity reports an
 * upgrade.
 */
package talvavio.com.fantasybattles.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import talvavio.com.fantasybattles.MainActivity;
import talvavio.com.fantasybattles.R;
import talvavio.com.fantasybattles.Utils;
import talvavio.com.fantasybattles.model.Army;

public class CreateOptions extends DialogFragment implements View.OnClickListener {

    private LinearLayout createManualOrAuomaticArmyLayout;
    private LinearLayout armySelectLayout;

    private LinearLayout templarCreateChoice;
    private LinearLayout jerusalemCreateChoice;

    private LinearLayout automaticCreate;
    private LinearLayout manualCreate;

    /**
     * Starts false, so taps on the type choices are ignored until automatic creation is picked;
     * the name dialog reads it again to choose between saving and the manual flow.
     */
    private boolean auto = false;
    /**
     * Kept only on the manual path, between the name prompt and launchManualFlow.
     */
    private String armyName;

    public CreateOptions() {
    }

    public static CreateOptions newInstance() {

        return new CreateOptions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The manual/automatic panel and the type-selection panel share this layout; onClick
        // toggles their visibility rather than opening a new view.
        final View rootView = inflater.inflate(R.layout.create_army_layout, container, false);

        createManualOrAuomaticArmyLayout = rootView.findViewById(R.id.createManualOrAuomaticArmyLayout);
        armySelectLayout = rootView.findViewById(R.id.armyCreateSelectLayout);

        templarCreateChoice = rootView.findViewById(R.id.templarCreateChoice);
        jerusalemCreateChoice = rootView.findViewById(R.id.jerusalemCreateChoice);

        automaticCreate = rootView.findViewById(R.id.automaticCreate);
        manualCreate = rootView.findViewById(R.id.manualCreate);

        rootView.findViewById(R.id.hospitallerCreateChoice).setOnClickListener(this);
        rootView.findViewById(R.id.saracenCreateChoice).setOnClickListener(this);


        automaticCreate.setOnClickListener(this);
        manualCreate.setOnClickListener(this);
        templarCreateChoice.setOnClickListener(this);
        jerusalemCreateChoice.setOnClickListener(this);
        // The selection container has no case in onClick, so a tap on it outside a child choice
        // falls through and does nothing.
        armySelectLayout.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.automaticCreate:
                auto = true;
                createManualOrAuomaticArmyLayout.setVisibility(View.GONE);
                armySelectLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.manualCreate:
                auto = false;
                // The manual path needs no type, so null is passed; the name dialog then ignores
                // it because auto is false.
                getArmyName(null);
                break;

            case R.id.templarCreateChoice:
                if (auto) {
                    getArmyName(Army.ARMY_TYPES.HUMAN);
                }
                break;

            case R.id.hospitallerCreateChoice:
                if (auto) {
                    // Either the full upgrade or the undead-only flag unlocks this type; otherwise
                    // Utils.upgradeGate is shown and no name is asked.
                    if (MainActivity.isUpgraded || MainActivity.undeadUpgrade) {
                        getArmyName(Army.ARMY_TYPES.UNDEAD);
                    } else {
                        Utils.upgradeGate(getActivity(), "Upgrade to create Undead Armies!", Army.ARMY_TYPES.UNDEAD);
                    }
                }
                break;

            case R.id.jerusalemCreateChoice:
                if (auto) {
                    getArmyName(Army.ARMY_TYPES.ORC);
                }
                break;

            case R.id.saracenCreateChoice:
                if (auto) {
                    if (MainActivity.isUpgraded || MainActivity.elfUpgrade) {
                        getArmyName(Army.ARMY_TYPES.ELF);
                    } else {
                        Utils.upgradeGate(getActivity(), "Upgrade to create Elf Armies!", Army.ARMY_TYPES.ELF);
                    }

                }
                break;
        }

    }

    //Ask user to name their Army
    private void getArmyName(final Army.ARMY_TYPES type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("Army Name");
        final EditText input = new EditText(getActivity());
        input.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText() != null && !input.getText().toString().trim().isEmpty()) {

                    dialog.cancel();
                    // Both the name dialog and this fragment are closed before the army is saved
                    // or the next dialog opens.
                    dismiss();

                    if (auto) saveArmy(getActivity(), new Army(input.getText().toString(), type));
                    else {
                        armyName = input.getText().toString();
                        launchManualFlow();
                    }

                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dismiss();
            }
        });

        builder.show();
    }

    private void launchManualFlow() {

        ManualArmyCreateOptions man = ManualArmyCreateOptions.newInstance(armyName);
        // The manual dialog is shown from this fragment's manager under the MANUAL_CREATE tag.
        man.show(getFragmentManager(), "MANUAL_CREATE");

    }

    /**
     * Also saves the armies built by ManualArmyCreateOptions.
     */
    static void saveArmy(Activity activity, Army army) {

        // File numbers come from the CRUSADER_ARMIES counter. With a stored value of 3, this army
        // gets number 4, is written to Army4.json, and the counter becomes 4.
        SharedPreferences.Editor edit = MainActivity.records.edit();
        int newCount = MainActivity.records.getInt("CRUSADER_ARMIES", 0) + 1;

        // The number is set before toJSON is called. The short cast wraps counts above 32767 to
        // negative values.
        army.setArmyFileNum((short) newCount);

        try (FileOutputStream out = activity.openFileOutput(String.format("Army%d.json", newCount), Context.MODE_PRIVATE)) {
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(out)))) {
                writer.write(army.toJSON().toString());
                // Push buffered data to the file before syncing it to disk
                writer.flush();
                out.getFD().sync();
                // The counter is saved only after the write and sync succeed. After a failure the
                // counter stays unchanged, so the next save reuses the same number and overwrites
                // that file.
                edit.putInt("CRUSADER_ARMIES", newCount);
                edit.commit();
            }
        } catch (Exception e) {
            // Any exception in opening, writing or syncing ends here with a short toast; nothing
            // is rethrown.
            Toast.makeText(activity, R.string.army_error_save, Toast.LENGTH_SHORT).show();
        }
    }

    private void upgradeGate() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("Upgrade")
                .setMessage("Upgrade to manually build your armies. Select your general, captains, honour guard and regular soldiers for your battles")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

}
