package talvavio.com.fantasybattles.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fort on the campaign map, held by the player, the enemy or no one.
 */
public class Fortification implements Serializable {

    public enum FortState {USER, ENEMY, NEUTRAL}

    public String name;
    public FortState state;
    public float x, y;
    public transient Bitmap bitmap;

    public Fortification(JSONObject json) throws JSONException {
        name = json.getString("name");
        state = FortState.valueOf(json.getString("state"));
        x = (float) json.getDouble("x");
        y = (float) json.getDouble("y");
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("state", state.name());
        json.put("x", x);
        json.put("y", y);
        return json;
    }

    public static int getForticiationCount(List<Fortification> forts, FortState state) {
        int count = 0;
        for (Fortification fort : forts) {
            if (fort.state == state) count++;
        }
        return count;
    }

    /**
     * Readies what the JSON does not hold once the campaign is loaded.
     */
    public void initFortification(CampaignHolder campaign) {
        bitmap = BitmapManager.loadBitmap("fort", true);
    }
}
