package talvavio.com.fantasybattles.model;

/**
 * Soldier look-ups on the battle map, measured from the soldier's current mappable point.
 */
public class CoordinateThread {

    /**
     * The closest counted enemy within range.
     */
    public static SoldierBase getClosestSoldierForSoldier(SoldierBase soldier, CoordinateMap<SoldierBase> map, float range) {
        return map.closest(soldier.getMappableX(), soldier.getMappableY(), range, soldier, true);
    }

    /**
     * The closest other counted soldier of either side within range.
     */
    public static SoldierBase getClosestSoldierForSoldierIncludingFriendly(SoldierBase soldier, CoordinateMap<SoldierBase> map, int range) {
        return map.closest(soldier.getMappableX(), soldier.getMappableY(), range, soldier, false);
    }
}
