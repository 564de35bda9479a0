package talvavio.com.fantasybattles.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvavio.com.fantasybattles.Utils;

/**
 * Soldiers that take one order together. The commander is a member of the soldier list.
 */
public class Company implements Serializable {

    public enum CompanyOrder {ADVANCE, RETREAT, HOLD, MOVE_TO}

    private final List<SoldierBase> companySoldiers;
    private final SoldierBase companyCommander;
    private CompanyOrder currentOrder = CompanyOrder.HOLD;
    /**
     * The units a generated company draws from, by SOLDIER_TYPE and then ARMY_TYPES ordinal.
     */
    private static final EnumSet<?>[][] UNITS = {
            {MeleeBase.HUMAN_MELEE_TYPES, MeleeBase.ORC_MELEE_TYPES, MeleeBase.UNDED_MELEE_TYPES, MeleeBase.ELF_MELEE_TYPES},
            {RangeBase.HUMAN_TYPES, RangeBase.ORC_RANGE_TYPES, RangeBase.UNDEAD_TYPES, RangeBase.ELF_TYPES},
            {CavBase.HUMAN_TYPES, CavBase.ORC_CAV_TYPES, CavBase.UNDEAD_TYPES, CavBase.ELF_TYPES},
            {SpearBase.HUMAN_TYPES, SpearBase.ORC_SPEAR_TYPES, SpearBase.UNDEAD_TYPES, SpearBase.ELF_TYPES},
            {MageBase.HUMAN_TYPES, MageBase.ORC_TYPES, MageBase.UNDEAD_TYPES, MageBase.ELFMAGE_TYPES}};
    /**
     * Where a MOVE_TO order goes, in battlefield coordinates.
     */
    public float destX, destY;

    /**
     * Ten soldiers of one rolled soldier type, each a random unit of the race's set for it. The
     * first one commands.
     */
    public Company(Army.ARMY_TYPES type) {
        SoldierBase.SOLDIER_TYPE soldierType = SoldierBase.SOLDIER_TYPE.values()[Utils.random(0, SoldierBase.SOLDIER_TYPE.values().length - 1)];
        Object[] units = UNITS[soldierType.ordinal()][type.ordinal()].toArray();
        companySoldiers = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            companySoldiers.add(createSoldier(soldierType, (SubSoldierType) units[Utils.random(0, units.length - 1)]));
        }
        companyCommander = companySoldiers.get(0);
    }

    public Company(SoldierBase commander, List<SoldierBase> soldiers) {
        this.companyCommander = commander;
        this.companySoldiers = soldiers;
    }

    /**
     * A new soldier of that base and sub type with random starting health.
     */
    public static SoldierBase createSoldier(SoldierBase.SOLDIER_TYPE type, SubSoldierType subType) {
        switch (type) {
            case RANGE:
                return new RangeBase(subType);
            case CAV:
                return new CavBase(subType);
            case SPEAR:
                return new SpearBase(subType);
            case MAGE:
                return new MageBase(subType);
            default:
                return new MeleeBase(subType);
        }
    }

    public int getSize() {
        return companySoldiers.size();
    }

    public List<SoldierBase> getCompanySoldiers() {
        return companySoldiers;
    }

    public SoldierBase getCompanyCommander() {
        return companyCommander;
    }

    public void setCurrentOrder(CompanyOrder currentOrder) {
        this.currentOrder = currentOrder;
    }

    /**
     * Every living soldier acts on the company's order. The user's army stands on the left, so it
     * advances to the right. Nothing defines a respawn, so allowRespawn changes nothing.
     */
    public void update(boolean allowRespawn, CoordinateMap<SoldierBase> map, int mapWidth, int mapHeight, Army enemy,
                       List<DeathUnit> deathQueue, List<RangeProjectile> projectiles) {
        for (SoldierBase soldier : companySoldiers) {
            if (!soldier.dead) {
                soldier.update(currentOrder, soldier.isUserArmy(), destX, destY, map, mapWidth, mapHeight, enemy, deathQueue, projectiles);
            }
        }
    }

    /**
     * The commander is stored as his place in the soldier list, -1 for none.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray soldiers = new JSONArray();
        for (SoldierBase soldier : companySoldiers) {
            soldiers.put(soldier.toJSON());
        }
        json.put("soldiers", soldiers);
        json.put("commander", companySoldiers.indexOf(companyCommander));
        return json;
    }

    public static Company fromJSON(JSONObject json) throws JSONException {
        JSONArray soldiersJSON = json.getJSONArray("soldiers");
        List<SoldierBase> soldiers = new ArrayList<>();
        for (int i = 0; i < soldiersJSON.length(); i++) {
            soldiers.add(SoldierBase.fromJSON(soldiersJSON.getJSONObject(i)));
        }
        int commander = json.optInt("commander", -1);
        return new Company(commander < 0 ? null : soldiers.get(commander), soldiers);
    }

    public static List<Company> fromJSON(JSONArray json) throws JSONException {
        List<Company> companies = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            companies.add(fromJSON(json.getJSONObject(i)));
        }
        return companies;
    }
}
