/*
 * Close-combat units. MELEE_TYPES names the melee kinds per army, with army-specific EnumSets, and
 * the constructors choose a fixed or random start health. attack strikes the closest soldier found
 * with a 50.0F limit. Unlike the ranged classes, there is no cooldown counter: the inherited
 * attacking flag and facing are set on each call, and damage lands on every call where
 * animationNumber equals 3.
 */
package talvavio.com.fantasybattles.model;

import java.util.EnumSet;
import java.util.List;

public class MeleeBase extends SoldierBase {

    /**
     * Fetched once at class initialisation from getAttack with SOLDIER_TYPE.MELEE.
     */
    static byte MELEE_ATTACK = getAttack(SOLDIER_TYPE.MELEE);

    /**
     * The sets hold a subset of the constants: HUMAN_CAPTAIN, HUMAN_GENERAL, ORC_CHIEF,
     * UNDEAD_VAMPIRE_LORD, ELF_CAPTAIN and ELF_LORD are in none of them.
     */
    public static final EnumSet<MELEE_TYPES> HUMAN_MELEE_TYPES = EnumSet.of(MELEE_TYPES.HUMAN_CHAMPION,
            MELEE_TYPES.HUMAN_STANDARD, MELEE_TYPES.PALADIN, MELEE_TYPES.HUMAN_KNIGHT, MELEE_TYPES.HUMAN_FOOTMAN);
    public static final EnumSet<MELEE_TYPES> ORC_MELEE_TYPES = EnumSet.of(MELEE_TYPES.ORC_STANDARD,
            MELEE_TYPES.BLACK_ORC_WARRIOR, MELEE_TYPES.ORC_HILL_TROLL, MELEE_TYPES.ORC_WARRIOR);
    public static final EnumSet<MELEE_TYPES> UNDED_MELEE_TYPES = EnumSet.of(MELEE_TYPES.UNDEAD_DEATH_KNIGHT,
            MELEE_TYPES.UNDEAD_BANNER, MELEE_TYPES.UNDEAD_GHOUL, MELEE_TYPES.UNDEAD_SKELETON_FIGHTER, MELEE_TYPES.UNDEAD_VAMPIRE);
    public static final EnumSet<MELEE_TYPES> ELF_MELEE_TYPES = EnumSet.of(MELEE_TYPES.ELF_SWORDSMAN,
            MELEE_TYPES.ELF_BANNER);


    /**
     * Each constant carries a display name and its army. getSubType returns the constant name and
     * getSubOrdinal its position, so renaming or reordering constants changes those values.
     */
    public enum MELEE_TYPES implements SubSoldierType {
        HUMAN_CHAMPION("Human Champion", Army.ARMY_TYPES.HUMAN),
        HUMAN_STANDARD("Human Standard Bearer", Army.ARMY_TYPES.HUMAN),
        PALADIN("Human Paladin", Army.ARMY_TYPES.HUMAN),
        HUMAN_KNIGHT("Human Knight", Army.ARMY_TYPES.HUMAN),
        HUMAN_CAPTAIN("Human Captain", Army.ARMY_TYPES.HUMAN),
        HUMAN_GENERAL("Human General", Army.ARMY_TYPES.HUMAN),
        HUMAN_FOOTMAN("Human Footman", Army.ARMY_TYPES.HUMAN),
        ORC_STANDARD("Orc Standard Bearer", Army.ARMY_TYPES.ORC),
        ORC_CHIEF("Orc Chieftain", Army.ARMY_TYPES.ORC),
        BLACK_ORC_WARRIOR("Black Orc Warrior", Army.ARMY_TYPES.ORC),
        ORC_HILL_TROLL("Hill Troll", Army.ARMY_TYPES.ORC),
        ORC_WARRIOR("Orc Warrior", Army.ARMY_TYPES.ORC),
        UNDEAD_DEATH_KNIGHT("Death Knight", Army.ARMY_TYPES.UNDEAD),
        UNDEAD_BANNER("Undead Standard Bearer", Army.ARMY_TYPES.UNDEAD),
        UNDEAD_SKELETON_FIGHTER("Skeleton Fighter", Army.ARMY_TYPES.UNDEAD),
        UNDEAD_GHOUL("Undead Ghoul", Army.ARMY_TYPES.UNDEAD),
        UNDEAD_VAMPIRE("Undead Vampire", Army.ARMY_TYPES.UNDEAD),
        UNDEAD_VAMPIRE_LORD("Undead Vampire Lord", Army.ARMY_TYPES.UNDEAD),
        ELF_BANNER("Elf Standard Bearer", Army.ARMY_TYPES.ELF),
        ELF_SWORDSMAN("Elf Swordsman", Army.ARMY_TYPES.ELF),
        ELF_CAPTAIN("Elf Captain", Army.ARMY_TYPES.ELF),
        ELF_LORD("Elf Lord", Army.ARMY_TYPES.ELF);

        private String typeName;
        private Army.ARMY_TYPES armyType;

        MELEE_TYPES(String typeName, Army.ARMY_TYPES armyType) {
            this.typeName = typeName;
            this.armyType = armyType;
        }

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

    /**
     * Sets no sub type and no health.
     */
    public MeleeBase() {
    }

    /**
     * Fixed start health with SOLDIER_TYPE.MELEE.
     */
    public MeleeBase(SubSoldierType subSoldierType, short startHealth) {
        super(subSoldierType, SOLDIER_TYPE.MELEE);
        health = startHealth;
    }

    /**
     * Health is random in 500 to 1000: Math.random() is in [0,1), so 0.999 gives 500 + 500.499,
     * which the short cast truncates to 1000.
     */
    public MeleeBase(SubSoldierType subSoldierType, SOLDIER_TYPE soldierType) {
        super(subSoldierType, soldierType);
        health = (short) (500 + ((Math.random() * 501)));
    }

    /**
     * Lets a caller pass a different SOLDIER_TYPE together with a fixed start health.
     */
    public MeleeBase(SubSoldierType subSoldierType, SOLDIER_TYPE soldierType, short startHealth) {
        super(subSoldierType, soldierType);
        health = startHealth;
    }

    /**
     * Random health, with SOLDIER_TYPE.MELEE.
     */
    public MeleeBase(SubSoldierType soldierType) {
        this(soldierType, SOLDIER_TYPE.MELEE);
    }

    @Override
    public void attack(Army other_army, CoordinateMap<SoldierBase> coordinateMap, List<DeathUnit> deathUnits, List<RangeProjectile> rangeProjectile) {

        // Asks CoordinateThread for the soldier closest to this one, passing 50.0F; null means
        // there is nothing to fight on this call.
        SoldierBase enemySoldier = CoordinateThread.getClosestSoldierForSoldier(this, coordinateMap, 50.0F);

        if (enemySoldier != null) {
            // This is the inherited attacking flag, not RangeBase's private field of the same
            // name.
            attacking = true;
            // Equal x counts as facing right.
            if (this.x <= enemySoldier.x) directionRight = true;
            else directionRight = false;
            assignAnimation(this, !directionRight, ANIMATION_STATE.ATTACKING);

            // Damage is applied on each call where animationNumber equals 3; with no cooldown,
            // this frame check is the only limit on the hit rate.
            if (animationNumber == 3) {
                attack(enemySoldier, deathUnits, (byte) 1);
            }
        } else attacking = false;
    }

    @Override
    public void attack(SoldierBase enemySoldier, List<DeathUnit> deathUnits, byte enhancement) {
        // For example, with MELEE_ATTACK 10 and enhancement 1, the target loses 10 health; the int
        // product is narrowed back by the compound subtraction.
        enemySoldier.health -= MELEE_ATTACK * enhancement;
        // isUnitKilled receives the death list after every hit.
        isUnitKilled(deathUnits, enemySoldier);
    }
}
