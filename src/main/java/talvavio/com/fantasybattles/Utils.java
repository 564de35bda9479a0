package talvavio.com.fantasybattles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talvavio.com.fantasybattles.model.Army;

public class Utils {

    /**
     * A random whole number from min to max, both included.
     */
    public static int random(int min, int max) {
        return min + (int) (Math.random() * (max - min + 1));
    }

    /**
     * Tells the player that this needs the upgrade. There is no store here to buy it from.
     */
    public static void upgradeGate(Activity activity, String message, Army.ARMY_TYPES type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle("Upgrade")
                .setMessage(message)
                .setPositiveButton("Ok", null);
        builder.show();
    }

    /**
     * The armies saved as Army1.json up to the stored count; missing or unreadable files are
     * passed over.
     */
    public static List<Army> readSavedArmies(Context context) {
        List<Army> armies = new ArrayList<>();
        int count = MainActivity.records.getInt("CRUSADER_ARMIES", 0);
        for (int i = 1; i <= count; i++) {
            File file = context.getFileStreamPath(String.format("Army%d.json", i));
            if (!file.exists()) continue;
            try (InputStream in = new FileInputStream(file)) {
                armies.add(new Army(new JSONObject(read(in))));
            } catch (IOException | JSONException ignored) {
            }
        }
        return armies;
    }

    public static String read(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            text.append(line).append('\n');
        }
        return text.toString();
    }

    /**
     * An enemy of the given race with a random name and as many companies as the army it meets.
     */
    public static Army enemyFor(Army army, Army.ARMY_TYPES type) {
        return Army.buildArmyOfSize(Army.ARMY_NAMES.get(random(0, Army.ARMY_NAMES.size() - 1)), type, army.getArmyComapanies().size());
    }
}
