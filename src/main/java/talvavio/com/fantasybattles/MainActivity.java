/*
 * Wires the three menu buttons: one shows the army-creation dialog, while the battle and campaign
 * buttons go through chooseArmy, which lists the saved armies by name and passes the picked one to
 * a callback that starts the next screen. onCreate must assign records before any click, since
 * Utils.readSavedArmies reads the saved-army count from it. A battle pairs the chosen army with an
 * enemy of a random race and the same number of companies. A campaign resumes from its save file
 * when one exists and asks for an army only otherwise.
 */
package talvavio.com.fantasybattles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import talvavio.com.fantasybattles.Dialogs.CreateOptions;
import talvavio.com.fantasybattles.model.Army;
import talvavio.com.fantasybattles.model.GeneralCallback;

/**
 * The main menu: create an army, fight a battle or play the campaign.
 */
public class MainActivity extends Activity {

    /**
     * Static so Utils.readSavedArmies can read the stored army count without being handed the
     * activity; it is null until onCreate has run.
     */
    public static SharedPreferences records;
    /**
     * The purchase flags. Nothing here sells the upgrade, so they stay false.
     */
    public static boolean isUpgraded, undeadUpgrade, elfUpgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        records = getSharedPreferences("records", MODE_PRIVATE);

        findViewById(R.id.createArmyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateOptions.newInstance().show(getFragmentManager(), "CREATE_ARMY");
            }
        });
        findViewById(R.id.battleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseArmy(new GeneralCallback<Army>() {
                    @Override
                    public void onResponse(Army army) {
                        // Utils.random includes both ends, so 0 to length - 1 can pick every race.
                        // enemyFor then matches the chosen army's company count, so a 3-company
                        // army meets a 3-company enemy.
                        Army enemy = Utils.enemyFor(army, Army.ARMY_TYPES.values()[Utils.random(0, Army.ARMY_TYPES.values().length - 1)]);
                        startActivity(new Intent(MainActivity.this, BattleActivity.class)
                                .putExtra(BattleActivity.USER_ARMY, army)
                                .putExtra(BattleActivity.ENEMY_ARMY, enemy));
                    }
                });
            }
        });
        findViewById(R.id.campaignButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved campaign is resumed as it is, so no army is asked for and no ARMY extra
                // is sent.
                if (getFileStreamPath(CampaignActivity.SAVE_FILE).exists()) {
                    startActivity(new Intent(MainActivity.this, CampaignActivity.class));
                    return;
                }
                chooseArmy(new GeneralCallback<Army>() {
                    @Override
                    public void onResponse(Army army) {
                        startActivity(new Intent(MainActivity.this, CampaignActivity.class).putExtra(CampaignActivity.ARMY, army));
                    }
                });
            }
        });
    }

    /**
     * Lets the player pick one of the saved armies.
     */
    private void chooseArmy(final GeneralCallback<Army> callback) {
        final List<Army> armies = Utils.readSavedArmies(this);
        // With nothing saved the callback never runs, so neither a battle nor a campaign starts.
        if (armies.isEmpty()) {
            Toast.makeText(this, R.string.no_armies, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[armies.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = armies.get(i).armyName;
        }
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle("Choose your army")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // names was filled in the same order as armies, so the tapped row index
                        // picks the matching army.
                        callback.onResponse(armies.get(which));
                    }
                })
                .show();
    }
}
