package talvavio.com.fantasybattles.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talvavio.com.fantasybattles.model.interfaces.MappableCoordinate;

/**
 * The battle map: the point each unit stood at when it last put itself in, and whether another
 * counted unit stood too close to it then. Units that can't count coordinates are never found and
 * never collide.
 */
public class CoordinateMap<T extends MappableCoordinate> {

    /**
     * The distance that SoldierBase.collisionCorrection keeps its tries clear of.
     */
    public static final int COLLISION_DISTANCE = 8;

    public final Map<T, Boolean> collisionMap = new HashMap<>();
    private final Map<T, int[]> positions = new HashMap<>();

    public void put(T unit, int x, int y) {
        positions.put(unit, new int[]{x, y});
        collisionMap.put(unit, unit.canCountCoordinates() && closest(x, y, COLLISION_DISTANCE, unit, false) != null);
    }

    /**
     * The closest counted unit of the other side, at any distance.
     */
    public T getClosestEnemyUnit(SoldierBase soldier) {
        return closest(soldier.getMappableX(), soldier.getMappableY(), Float.MAX_VALUE, soldier, true);
    }

    public static float distance(SoldierBase object1, SoldierBase object2) {
        return (float) Math.hypot(object1.getMappableX() - object2.getMappableX(), object1.getMappableY() - object2.getMappableY());
    }

    public T getClosestUnitWithinGeneralLocation(MappableCoordinate coordinate, int range) {
        return closest(coordinate.getMappableX(), coordinate.getMappableY(), range, coordinate, true);
    }

    public List<T> getClosestUnitsWithinGeneralLocation(MappableCoordinate coordinate, int range) {
        List<T> units = new ArrayList<>();
        for (Map.Entry<T, int[]> entry : positions.entrySet()) {
            if (counts(entry.getKey(), coordinate, true)
                    && distance(entry.getValue(), coordinate.getMappableX(), coordinate.getMappableY()) <= range) {
                units.add(entry.getKey());
            }
        }
        return units;
    }

    /**
     * The closest counted unit other than from within range of (x, y), of the other side than
     * from's when enemiesOnly; null when there is none.
     */
    T closest(int x, int y, float range, MappableCoordinate from, boolean enemiesOnly) {
        T found = null;
        float best = range;
        for (Map.Entry<T, int[]> entry : positions.entrySet()) {
            float distance = distance(entry.getValue(), x, y);
            if (distance <= best && counts(entry.getKey(), from, enemiesOnly)) {
                best = distance;
                found = entry.getKey();
            }
        }
        return found;
    }

    private static boolean counts(MappableCoordinate unit, MappableCoordinate from, boolean enemiesOnly) {
        return unit != from && unit.canCountCoordinates()
                && (!enemiesOnly || unit.isUserArmyForMappable() != from.isUserArmyForMappable());
    }

    private static float distance(int[] point, int x, int y) {
        return (float) Math.hypot(point[0] - x, point[1] - y);
    }
}
