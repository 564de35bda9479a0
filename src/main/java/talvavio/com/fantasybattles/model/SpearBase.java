/*
 * Spear unit: on each attack call it looks up the closest soldier through CoordinateThread, turns
 * to face it, switches to the attacking animation and lands a hit only when the animation reaches
 * frame 3. Damage is the spear attack value times the multiplier, doubled against cavalry, after
 * which isUnitKilled handles the victim. SPEAR_TYPES ties each spearman variant to its display
 * name and army type, and the EnumSets group the variants by army.
 */
package talvavio.com.fantasybattles.model;

import java.util.EnumSet;
import java.util.List;

/**
 * Used as an anti-cavalry unit.
 * SpearBase can be of type
 * <ul>{@link SPEAR_TYPES#HUMAN_SPEARMAN}</ul>
 * <ul>{@link SPEAR_TYPES#ORC_SPEARMAN}</ul>
 * <ul>{@link SPEAR_TYPES#UNDEAD_SKEL_SPEAR}</ul>
 * <ul>{@link SPEAR_TYPES#ELF_SPEAR}</ul>
 */
public class SpearBase extends MeleeBase{
    /**
     * Read once, when the class loads, from getAttack for the SPEAR type.
     */
    static byte SPEAR_ATTACK = getAttack(SoldierBase.SOLDIER_TYPE.SPEAR);

    public SpearBase(){}

    public SpearBase(SubSoldierType type){
        super(type, SoldierBase.SOLDIER_TYPE.SPEAR);
    }

    /**
     * This super constructor takes no soldier type, so baseType is set afterwards to mark the unit
     * as SPEAR.
     */
    public SpearBase(SubSoldierType type, short startHealth) {
        super(type, startHealth);
        this.baseType = SOLDIER_TYPE.SPEAR;
    }

    @Override
    public void attack(Army otherArmy, CoordinateMap<SoldierBase> soldierMap, List<DeathUnit> deathUnitList, List<RangeProjectile> projectileList) {
        SoldierBase solider = CoordinateThread.getClosestSoldierForSoldier(this, soldierMap, 60);

        if(solider != null){

            attacking = true;
            // An enemy at the same x counts as being to the right.
            if(x <= solider.x){
                directionRight = true; //facing right, so no need to reverse
            }else{
                directionRight = false;
            }

            //reverse the animation when facing left
            assignAnimation(this, !directionRight, ANIMATION_STATE.ATTACKING);

            // Damage is tied to frame 3 of the attack animation, so the hit rate follows the
            // animation rather than the update rate; the multiplier here is 1.
            if(animationNumber == 3) {
                attack(solider, deathUnitList, (byte)1);
            }

        }else{
            // With no target the soldier stops attacking, which also stops its attack sound in
            // SoundManager.
            attacking = false;
        }
    }

    @Override
    public void attack(SoldierBase soldier, List<DeathUnit> deathList, byte dmgMultiplier) {
        //if attacking Cav damage will double
        if(soldier instanceof CavBase){
            // With an attack of 5 and a multiplier of 1, a cavalry unit at 100 health falls to 90
            // and any other unit to 95. The result is cast to short and may go below zero;
            // isUnitKilled then deals with the death.
            soldier.health = (short) (soldier.health - SPEAR_ATTACK * dmgMultiplier * 2);
        }else{
            soldier.health = (short) (soldier.health - SPEAR_ATTACK * dmgMultiplier);
        }
        isUnitKilled(deathList, soldier);
    }


    public static final EnumSet<SPEAR_TYPES> HUMAN_TYPES = EnumSet.of(SPEAR_TYPES.HUMAN_SPEARMAN);
    public static final EnumSet<SPEAR_TYPES> ORC_SPEAR_TYPES = EnumSet.of(SPEAR_TYPES.ORC_SPEARMAN);
    public static final EnumSet<SPEAR_TYPES> UNDEAD_TYPES = EnumSet.of(SPEAR_TYPES.UNDEAD_SKEL_SPEAR);
    public static final EnumSet<SPEAR_TYPES> ELF_TYPES = EnumSet.of(SPEAR_TYPES.ELF_SPEAR);

    public enum SPEAR_TYPES implements SubSoldierType {
        HUMAN_SPEARMAN("Human Spearman", Army.ARMY_TYPES.HUMAN),
        ORC_SPEARMAN("Orc Spearman", Army.ARMY_TYPES.ORC),
        UNDEAD_SKEL_SPEAR("Skeleton Spearman", Army.ARMY_TYPES.UNDEAD),
        ELF_SPEAR("Elf Spearman", Army.ARMY_TYPES.ELF);

        private String typeName;
        private Army.ARMY_TYPES armyType;

        private SPEAR_TYPES(String typeName, Army.ARMY_TYPES armyType){
            this.typeName = typeName;
            this.armyType = armyType;
        }

        /**
         * Returns the constant name, such as ORC_SPEARMAN, while getTypeName returns the display
         * name and getSubOrdinal the position 0 to 3.
         */
        @Override
        public String getSubType() {
            return name();
        }

        @Override
        public String getTypeName() {
            return typeName;
        }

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
