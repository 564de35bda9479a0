/*
 * Hosts the campaign map screen. onCreate loads the campaign from the private save file if one
 * exists; otherwise it reads the start asset and fills it in with the army it was given. The
 * campaign then goes to a CampaignPanel, and a load failure shows an error and closes the screen.
 * The panel calls startBattle to open a BattleActivity for a result, and onActivityResult passes
 * that result back to the panel. onPause writes the campaign to the save file while holding the
 * panel's lock.
 */
package talvavio.com.fantasybattles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talvavio.com.fantasybattles.model.Army;
import talvavio.com.fantasybattles.model.CampaignHolder;
import talvavio.com.fantasybattles.model.Fortification;
import talvavio.com.fantasybattles.view_model.MapArmy;

/**
 * The campaign map. It resumes the saved campaign, or starts a new one from the start file with
 * the army it is given, and saves the campaign whenever it pauses.
 */
public class CampaignActivity extends Activity {

    /**
     * SAVE_FILE is kept in app-private storage, while START_FILE is read from the assets.
     */
    public static final String SAVE_FILE = "campaign.json";
    public static final String START_FILE = "campaign_start.json";
    public static final String ARMY = "ARMY";
    private static final int BATTLE = 1;

    CampaignPanel panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CampaignHolder campaign;
        try {
            campaign = load();
        } catch (IOException | JSONException e) {
            Toast.makeText(this, R.string.campaign_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        campaign.initAllFortresses();
        panel = new CampaignPanel(this, campaign);
        setContentView(panel);
    }

    private CampaignHolder load() throws IOException, JSONException {
        File saved = getFileStreamPath(SAVE_FILE);
        // A save file takes priority over the start file, so the ARMY extra is read only when a
        // new campaign begins.
        if (saved.exists()) {
            try (InputStream in = new FileInputStream(saved)) {
                return new CampaignHolder(new JSONObject(Utils.read(in)));
            }
        }
        CampaignHolder campaign;
        try (InputStream in = getAssets().open(START_FILE)) {
            campaign = new CampaignHolder(new JSONObject(Utils.read(in)));
        }
        Army army = (Army) getIntent().getSerializableExtra(ARMY);
        // The user's race is the race of the given army's commander.
        campaign.userArmy = army.getArmyCommander().subType.getArmyType();
        // The user's race is removed first, so the randomly drawn enemy race never matches it.
        List<Army.ARMY_TYPES> others = new ArrayList<>(Arrays.asList(Army.ARMY_TYPES.values()));
        others.remove(campaign.userArmy);
        campaign.enemyArmy = others.get(Utils.random(0, others.size() - 1));
        for (Fortification fort : campaign.fortifications) {
            // Only the first USER fort receives the user's army, while every ENEMY fort gets its
            // own enemy army.
            if (fort.state == Fortification.FortState.USER && campaign.userArmies.isEmpty()) {
                campaign.userArmies.add(new MapArmy(army, fort.x, fort.y));
            } else if (fort.state == Fortification.FortState.ENEMY) {
                campaign.enemyArmies.add(new MapArmy(Utils.enemyFor(army, campaign.enemyArmy), fort.x, fort.y));
            }
        }
        return campaign;
    }

    void startBattle(final Army userArmy, final Army enemyArmy) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(new Intent(CampaignActivity.this, BattleActivity.class)
                        .putExtra(BattleActivity.USER_ARMY, userArmy)
                        .putExtra(BattleActivity.ENEMY_ARMY, enemyArmy), BATTLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data can be null, and the panel then clears the pending battle so it is fought again.
        if (requestCode == BATTLE) panel.battleResult(data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // panel is null when onCreate failed to load and called finish.
        if (panel == null) return;
        // Locks the panel, the same monitor its synchronized update and battleResult use, so the
        // campaign can't change while it is being written.
        synchronized (panel) {
            try (FileOutputStream out = openFileOutput(SAVE_FILE, MODE_PRIVATE)) {
                out.write(panel.campaign.toJSON().toString().getBytes());
            } catch (IOException | JSONException e) {
                Toast.makeText(this, R.string.campaign_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
