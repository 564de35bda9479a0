/*
 * Mounted soldiers: melee units tagged SOLDIER_TYPE.CAV. When a soldier is near, a unit faces it,
 * runs the attack animation and deals damage on one frame of that animation. CAV_TYPES lists the
 * mounted subtypes with display names and owning army, and the EnumSets group them by army.
 */
package talvavio.com.fantasybattles.model;

import java.util.EnumSet;
import java.util.List;

/** Mounted melee units */
public class CavBase extends MeleeBase {

    /**
     * Read once at class load from SoldierBase.getAttack. Each hit therefore deals this value
     * times the multiplier.
     */
    static byte CAV_ATTACK = SoldierBase.getAttack(SoldierBase.SOLDIER_TYPE.CAV);

    public CavBase() {
    }

    /**
     * baseType is set to CAV after the superclass constructor runs, so CAV is the value that
     * remains.
     */
    public CavBase(SubSoldierType type, short startHealth) {
        super(type, startHealth);
        this.baseType = SoldierBase.SOLDIER_TYPE.CAV;
    }

    public CavBase(SubSoldierType type) {
        super(type, SoldierBase.SOLDIER_TYPE.CAV);
    }

    /**
     * Each call advances the attack animation by one frame. Damage lands only when animationNumber
     * is 3 after assignAnimation, that is, right after frame 2 is shown, because setAnimation
     * leaves the counter at frame + 1. With three attack frames this gives one hit every three
     * calls. If no soldier is found, attacking is cleared and the bitmap stays as it was.
     */
    @Override
    public void attack(Army otherArmy, CoordinateMap<SoldierBase> coordinateMap, List<DeathUnit> deadUnits, List<RangeProjectile> projectiles) {
        SoldierBase closest = CoordinateThread.getClosestSoldierForSoldier(this, coordinateMap, 50.0F);
        if (closest != null) {
            attacking = true;
            // Equal x faces right. The facing is passed on as !directionRight, which is the
            // FACING_LEFT flag.
            if (x <= closest.x)
                directionRight = true;
            else
                directionRight = false;
            BitmapManager.assignAnimation(this, !directionRight, ANIMATION_STATE.ATTACKING);
            if (animationNumber == 3) {
                this.attack(closest, deadUnits, (byte) 1);
            }
        } else
            attacking = false;
    }

    @Override
    public void attack(SoldierBase attacked, List<DeathUnit> deadUnits, byte multiplier) {
        // Health is reduced first, so isUnitKilled sees the new value.
        attacked.health -= CAV_ATTACK * multiplier;
        this.isUnitKilled(deadUnits, attacked);
    }

    public static final EnumSet<CAV_TYPES> HUMAN_TYPES = EnumSet.of(CAV_TYPES.HUMAN_MOUNTED_KNIGHT);
    public static final EnumSet<CAV_TYPES> ORC_CAV_TYPES = EnumSet.of(CAV_TYPES.ORC_WARG);
    public static final EnumSet<CAV_TYPES> UNDEAD_TYPES = EnumSet.of(CAV_TYPES.UNDEAD_MOUNTED_DEATH_KNIGHT);
    public static final EnumSet<CAV_TYPES> ELF_TYPES = EnumSet.of(CAV_TYPES.ELF_OURTIDER);

    public enum CAV_TYPES implements SubSoldierType {
        HUMAN_MOUNTED_KNIGHT("Human Mounted Knight", Army.ARMY_TYPES.HUMAN),
        ORC_WARG("Orc Warg Rider", Army.ARMY_TYPES.ORC),
        UNDEAD_MOUNTED_DEATH_KNIGHT("Mounted Death Knight", Army.ARMY_TYPES.UNDEAD),
        ELF_OURTIDER("Elf Outrider", Army.ARMY_TYPES.ELF);

        private String typeName;
        private Army.ARMY_TYPES armyType;

        CAV_TYPES(String name, Army.ARMY_TYPES armyType) {
            this.typeName = name;
            this.armyType = armyType;
        }

        /**
         * Returns the constant name, which BitmapManager passes to CAV_TYPES.valueOf. Renaming a
         * constant changes that lookup.
         */
        @Override
        public String getSubType() {
            return this.name();
        }

        @Override
        public String getTypeName() {
            return typeName;
        }

        /**
         * The value follows declaration order, so reordering the constants changes what this
         * returns.
         */
        @Override
        public int getSubOrdinal() {
            return ordinal();
        }

        @Override
        public Army.ARMY_TYPES getArmyType() {
            return armyType;
        }
    }

}
