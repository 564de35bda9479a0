/*
 * Holds an army's spot on the campaign map and its march target, and turns both to and from JSON
 * under the same keys.
 */
package talvavio.com.fantasybattles.view_model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import talvavio.com.fantasybattles.model.Army;

/**
 * An army on the campaign map, with its place and, while it marches, its destination.
 */
public class MapArmy implements Serializable {
    public Army army;
    public float x, y;
    public boolean marching;
    public float destX, destY;

    public MapArmy(Army army, float x, float y) {
        this.army = army;
        this.x = x;
        this.y = y;
    }

    public MapArmy(JSONObject json) throws JSONException {
        this(new Army(json.getJSONObject("army")), (float) json.getDouble("x"), (float) json.getDouble("y"));
        marching = json.optBoolean("marching");
        // The chained constructor has already set x and y, so a missing destination falls back to
        // the army's current spot, and a missing marching flag reads as false.
        destX = (float) json.optDouble("dest_x", x);
        destY = (float) json.optDouble("dest_y", y);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("army", army.toJSON());
        json.put("x", x);
        json.put("y", y);
        json.put("marching", marching);
        json.put("dest_x", destX);
        json.put("dest_y", destY);
        return json;
    }
}
