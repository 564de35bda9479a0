package talvavio.com.fantasybattles.model;

/**
 * Interface that helps to define the SubSoldierType.
 * Actual values defined on each SoldierBase sub type
 */
public interface SubSoldierType {

    public String getSubType();

    public String getTypeName();

    /**
     * In SPEAR_TYPES this is the constant's ordinal, so declaration order matters.
     */
    public int getSubOrdinal();

    public Army.ARMY_TYPES getArmyType();
}
