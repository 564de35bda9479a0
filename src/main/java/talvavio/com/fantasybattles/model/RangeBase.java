/*
 * Ranged archer units. RANGE_TYPES names the archer kinds per army, and the constructors set a
 * fixed or random start health. attack is called repeatedly and keeps a cooldown counter and a
 * wind-up flag between calls. Each call runs the cooldown check, a closest-enemy search and the
 * attack animation, and when the wind-up completes it either adds an arrow to the shared
 * projectile list or hits directly at close range.
 */
package talvavio.com.fantasybattles.model;

import java.util.EnumSet;
import java.util.List;

public class RangeBase extends SoldierBase {

    /**
     * Damage per hit, fetched once from getAttack at class initialisation; arrows carry it and
     * close hits apply it.
     */
    static byte RANGE_ATTACK = getAttack(SOLDIER_TYPE.RANGE);
    /**
     * Army-specific subsets of RANGE_TYPES, one for each army.
     */
    public static final EnumSet<RANGE_TYPES> HUMAN_TYPES = EnumSet.of(RANGE_TYPES.HUMAN_ARCHER);
    public static final EnumSet<RANGE_TYPES> ORC_RANGE_TYPES = EnumSet.of(RANGE_TYPES.ORC_ARCHER);
    public static final EnumSet<RANGE_TYPES> UNDEAD_TYPES = EnumSet.of(RANGE_TYPES.UNDEAD_SKEL_ARCHER);
    public static final EnumSet<RANGE_TYPES> ELF_TYPES = EnumSet.of(RANGE_TYPES.ELF_ARCHER, RANGE_TYPES.ELF_SENTRY, RANGE_TYPES.ELF_RANGER);

    /**
     * Cooldown counter counting up from 1; transient, so it is left out of serialization. It is
     * reset to 1 after each shot.
     */
    private transient byte waitForAttack = 1;
    /**
     * Set while the wind-up animation runs, so the cooldown check is skipped until animationNumber
     * reaches 3 or the target leaves range.
     */
    private transient boolean attacking = false;


    /**
     * getSubOrdinal returns the declaration position, so inserting or reordering constants changes
     * the number stored for a type.
     */
    public enum RANGE_TYPES implements SubSoldierType {
        HUMAN_ARCHER("Human Archer", Army.ARMY_TYPES.HUMAN),
        ORC_ARCHER("Orc Archer", Army.ARMY_TYPES.ORC),
        UNDEAD_SKEL_ARCHER("Skeleton Archer", Army.ARMY_TYPES.UNDEAD),
        ELF_ARCHER("Elf Archer", Army.ARMY_TYPES.ELF),
        ELF_SENTRY("Elf Sentry", Army.ARMY_TYPES.ELF),
        ELF_RANGER("Elf Ranger", Army.ARMY_TYPES.ELF);

        private String typeName;
        private Army.ARMY_TYPES armyType;

        RANGE_TYPES(String typeName, Army.ARMY_TYPES armyType) {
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
    public RangeBase() {
    }

    /**
     * Random start health: 500 plus a value in [0,501), truncated by the short cast, gives 500 to
     * 1000; for example, Math.random() of 0.5 gives 750.
     */
    public RangeBase(SubSoldierType subSoldierType, SOLDIER_TYPE soldierType) {
        super(subSoldierType, soldierType);
        health = (short) (500 + ((Math.random() * 501)));
    }

    public RangeBase(SubSoldierType subSoldierType, SOLDIER_TYPE soldierType, short startHealth) {
        super(subSoldierType, soldierType);
        health = startHealth;
    }

    public RangeBase(SubSoldierType soldierType, short startHealth) {
        super(soldierType, SOLDIER_TYPE.RANGE);
        health = startHealth;
    }

    /**
     * Uses the random-health constructor with SOLDIER_TYPE.RANGE.
     */
    public RangeBase(SubSoldierType soldierType) {
        this(soldierType, SOLDIER_TYPE.RANGE);
    }

    /**
     * The counter starts at 1 and is pre-incremented, so the first attempt comes on the 19th call.
     * Once it reaches 20 it stops there, so the byte never wraps while nothing is in range.
     */
    @Override
    public void attack(Army other_army, CoordinateMap<SoldierBase> coordinateMap, List<DeathUnit> deathUnits, List<RangeProjectile> rangeProjectile) {
        // wait a number of ticks between attacks
        if (!attacking && waitForAttack < 20 && ++waitForAttack < 20) {
            // During a wind-up, attacking is true, so the whole condition is false and each call
            // goes straight to the target search and animation.
            return;
        }

        // The target is chosen again on every call, so a wind-up can finish against a different
        // enemy than the one it began on.
        SoldierBase enemySoldier = coordinateMap.getClosestEnemyUnit(this);
        // With no enemy, the method returns without touching attacking or the counter, so a
        // pending wind-up stays pending.
        if (enemySoldier == null) return;
        RangeProjectile projectile;
        float distanceToCast = CoordinateMap.distance(enemySoldier, this);
        // No attack starts beyond 400 units; at exactly 400, one does.
        if (distanceToCast <= 400.0F) {
            attacking = true;
            // Equal x counts as facing right.
            if (this.x <= enemySoldier.x) directionRight = true;
            else directionRight = false;

            // assignAnimation receives the opposite of directionRight as its flag.
            assignAnimation(this, !directionRight, SoldierBase.ANIMATION_STATE.ATTACKING);
            // The shot resolves only on the call where animationNumber equals 3; other calls only
            // keep the wind-up going.
            if (animationNumber == 3) {
                attacking = false;
                // Resetting to 1 restarts the full cooldown for the next shot.
                waitForAttack = 1;
                // Beyond 50 units an arrow is fired; at 50 or closer, the hit is applied at once.
                if (distanceToCast > 50.0F) {
                    // The arrow gets both positions, the facing, whether the target's mappable y
                    // is greater than this unit's, the distance, RANGE_ATTACK as damage and this
                    // unit's userArmy value.
                    projectile = new RangeProjectile(getMappableX(), getMappableY(),
                            directionRight, RangeProjectile.PROJECTILE_TYPE.ARROW, enemySoldier.getMappableY() > this.getMappableY(), enemySoldier.getMappableY(),
                            enemySoldier.getMappableX(), distanceToCast, RANGE_ATTACK, this.userArmy);

                    // The arrow is only added to the caller's list; no damage is applied here for
                    // it.
                    rangeProjectile.add(projectile);
                } else {
                    // The close hit uses enhancement 1, so it deals exactly RANGE_ATTACK.
                    attack(enemySoldier, deathUnits, (byte) 1);
                }
            }
        } else attacking = false;
    }

    @Override
    public void attack(SoldierBase enemySoldier, List<DeathUnit> deathUnits, byte enhancement) {
        // The byte product is computed as int and narrowed back to health's type; for example,
        // with RANGE_ATTACK 8 and enhancement 2, health 600 becomes 584.
        enemySoldier.health -= RANGE_ATTACK * enhancement;
        // isUnitKilled receives the death list after every hit, even when health is still
        // positive.
        isUnitKilled(deathUnits, enemySoldier);
    }
}
