/*
 * Holds a campaign's map state: the view position, each side's gold, armies and fortifications,
 * and the chosen army types. It converts that state to and from a JSONObject using matching keys.
 * goldUpdate applies a periodic income and upkeep step to both sides, and initAllFortresses hands
 * this holder to each fortification. The timer behind goldUpdate is static, so all instances share
 * it.
 */
package talvavio.com.fantasybattles.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvavio.com.fantasybattles.view_model.MapArmy;

/**
 * Used to hold campaign state data such as user, enemy armies etc
 */
public class CampaignHolder implements Serializable {
    /**
     * Neither toJSON nor the JSON constructor touches this field, so it is 4 after any load.
     */
    public float scaleFactor = 4;
    public List<MapArmy> userArmies = new ArrayList<>();
    public List<MapArmy> enemyArmies = new ArrayList<>();
    public List<Fortification> fortifications = new ArrayList<>();
    /**
     * volatile, so a write from one thread is seen by other threads. These are saved as "mPosX"
     * and "mPosY".
     */
    public volatile float mPosX, mPosY;
    public long userGold, enemyGold;
    public Army.ARMY_TYPES userArmy, enemyArmy;
    /**
     * Set when the class loads. The first deposit can therefore happen ten seconds after class
     * load, not ten seconds after a campaign is created or loaded.
     */
    static long lastMoneyDeposit=System.currentTimeMillis();

    /**
     * Reads the keys that toJSON writes. Every key except "userArmy" and "enemyArmy" is required,
     * and a missing one makes getDouble, getLong or getJSONArray throw JSONException. An army type
     * name that matches no Army.ARMY_TYPES constant makes valueOf throw.
     */
    public CampaignHolder(JSONObject jsonObject) throws JSONException {
        mPosX = (float) jsonObject.getDouble("mPosX");
        mPosY = (float) jsonObject.getDouble("mPosY");
        userGold = jsonObject.getLong("userGold");
        enemyGold = jsonObject.getLong("enemyGold");
        JSONArray userArmies = jsonObject.getJSONArray("user_armies");
        for (int i = 0; i < userArmies.length(); i++) {
            this.userArmies.add(new MapArmy(userArmies.getJSONObject(i)));
        }
        JSONArray enemyArmies = jsonObject.getJSONArray("enemy_armies");
        for (int i = 0; i < enemyArmies.length(); i++) {
            this.enemyArmies.add(new MapArmy(enemyArmies.getJSONObject(i)));
        }

        JSONArray forts = jsonObject.getJSONArray("fortifications");
        for (int i = 0; i < forts.length(); i++) {
            this.fortifications.add(new Fortification(forts.getJSONObject(i)));
        }
        // An absent key gives null. This mirrors toJSON, which omits the key when the field is
        // null.
        userArmy = jsonObject.has("userArmy") ? Army.ARMY_TYPES.valueOf(jsonObject.getString("userArmy")) : null;
        enemyArmy = jsonObject.has("enemyArmy") ? Army.ARMY_TYPES.valueOf(jsonObject.getString("enemyArmy")) : null;
    }

    public CampaignHolder() {

    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mPosX", mPosX);
        jsonObject.put("mPosY", mPosY);
        jsonObject.put("userGold", userGold);
        jsonObject.put("enemyGold", enemyGold);

        JSONArray userArmiesJSON = new JSONArray();
        for (MapArmy mapArmy : userArmies) {
            userArmiesJSON.put(mapArmy.toJSON());
        }
        jsonObject.put("user_armies", userArmiesJSON);

        JSONArray enemyArmiesJSON = new JSONArray();
        for (MapArmy mapArmy : enemyArmies) {
            enemyArmiesJSON.put(mapArmy.toJSON());
        }
        jsonObject.put("enemy_armies", enemyArmiesJSON);

        JSONArray forts = new JSONArray();
        for (Fortification fortification : this.fortifications) {
            forts.put(fortification.toJSON());
        }
        jsonObject.put("fortifications", forts);

        if (userArmy != null) {
            jsonObject.put("userArmy", userArmy.name());
        }
        if (enemyArmy != null)
            jsonObject.put("enemyArmy", enemyArmy.name());
        return jsonObject;
    }

    /**
     * Runs at most once per 10,000 ms, however often it is called. Each side gains 100 per
     * fortification it holds and pays 10 per army on the map, and gold is then floored at -500.
     * Example: 3 user forts and 5 user armies give 300 - 50 = +250. A userGold below -500 after
     * the step is raised to -500.
     */
    public void goldUpdate() {
        if(System.currentTimeMillis()-lastMoneyDeposit>=10*1000)
        {
            lastMoneyDeposit=System.currentTimeMillis();
            userGold += Fortification.getForticiationCount(fortifications, Fortification.FortState.USER) * 100;
            userGold -= userArmies.size() * 10;
            enemyGold += Fortification.getForticiationCount(fortifications, Fortification.FortState.ENEMY) * 100;
            enemyGold -= enemyArmies.size() * 10;
            if (enemyGold < -500)
                enemyGold = -500;
            if (userGold < -500)
                userGold = -500;
        }
    }
    public void initAllFortresses() {
        if (fortifications != null)
            for (Fortification x : fortifications) x.initFortification(this);
    }
}
