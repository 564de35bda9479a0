package talvavio.com.fantasybattles.model.interfaces;

/**
 * Anything that stands on the battle map at a point and belongs to one side.
 */
public interface MappableCoordinate {

    /**
     * False for units that must never be found or collide, such as the dead.
     */
    boolean canCountCoordinates();

    int getMappableX();

    int getMappableY();

    boolean isUserArmyForMappable();
}
