/*
 * Spell-casting units built on the ranged flow. MAGE_TYPES names the caster kinds per army, and
 * the constructors route through RangeBase with SOLDIER_TYPE.MAGE. attack keeps its own cooldown
 * and wind-up flag across calls. When a wind-up completes, it either adds a randomly chosen
 * fireball, water or magic-missile projectile to the shared list or, at close range, applies
 * MAGE_ATTACK directly.
 */
package talvavio.com.fantasybattles.model;

import java.util.EnumSet;
import java.util.List;

public class MageBase extends RangeBase {

    /**
     * Read once at class initialisation and used both as projectile damage and for direct hits.
     */
    static byte MAGE_ATTACK = getAttack(SOLDIER_TYPE.MAGE);
    public static final EnumSet<MAGE_TYPES> ORC_TYPES = EnumSet.of(MAGE_TYPES.ORC_SHAMAN);
    public static final EnumSet<MAGE_TYPES> HUMAN_TYPES = EnumSet.of(MAGE_TYPES.HUMAN_BATTLEMAGE);
    public static final EnumSet<MAGE_TYPES> UNDEAD_TYPES = EnumSet.of(MAGE_TYPES.UNDEAD_NECROMANCER);
    public static final EnumSet<MAGE_TYPES> ELFMAGE_TYPES = EnumSet.of(MAGE_TYPES.ELF_DRUID);

    /**
     * Own cooldown counter, separate from the private one in RangeBase, with a limit of 75 calls
     * instead of 20; transient, so it is left out of serialization.
     */
    private transient byte waitForAttack = 1;
    /**
     * Wind-up flag, also separate from RangeBase's; while it is true, the cooldown check is
     * skipped.
     */
    private transient boolean attacking = false;

    public enum MAGE_TYPES implements SubSoldierType {
        HUMAN_BATTLEMAGE("Human Battlemage", Army.ARMY_TYPES.HUMAN),
        HUMAN_ARCHMAGE("Human Archmage", Army.ARMY_TYPES.HUMAN),
        ORC_SHAMAN("Orc Shaman", Army.ARMY_TYPES.ORC),
        UNDEAD_NECROMANCER("Undead Necromancer", Army.ARMY_TYPES.UNDEAD),
        ELF_DRUID("Elf Druid", Army.ARMY_TYPES.ELF);

        private String typeName;
        private Army.ARMY_TYPES armyType;

        MAGE_TYPES(String typeName, Army.ARMY_TYPES armyType) {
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
            // The ordinal follows declaration order, so reordering constants changes what
            // getSubOrdinal returns.
            return ordinal();
        }

        @Override
        public Army.ARMY_TYPES getArmyType() {
            return armyType;
        }
    }

    public MageBase() {
    }

    /**
     * Goes to RangeBase's random-health constructor, which gives 500 to 1000 health.
     */
    public MageBase(SubSoldierType soldierType) {
        super(soldierType, SOLDIER_TYPE.MAGE);
    }

    public MageBase(SubSoldierType soldierType, short health) {
        super(soldierType, SOLDIER_TYPE.MAGE, health);
    }

    @Override
    public void attack(Army otherArmy, CoordinateMap<SoldierBase> coordinateMap, List<DeathUnit> deathUnits, List<RangeProjectile> rangeProjectile) {
        // The counter starts at 1 and is pre-incremented, so the first attempt comes on the 74th
        // call. While a windup is in progress the wait is bypassed. Once it reaches 75 the counter
        // stops there, so a byte never wraps while nothing is in range.
        if (!attacking && waitForAttack < 75 && ++waitForAttack < 75) {
            return;
        }
        SoldierBase enemySoldier = coordinateMap.getClosestEnemyUnit(this);
        // With no enemy, the method returns and leaves attacking and the counter as they are, so a
        // wind-up in progress or a full counter carries over to the next call.
        if (enemySoldier == null) return;
        RangeProjectile projectile;
        float distanceToCast = CoordinateMap.distance(enemySoldier, this);
        // Cast range is 400 units inclusive, the same as for archers.
        if (distanceToCast <= 400.0F) {
            attacking = true;
            if (this.x <= enemySoldier.x) directionRight = true;
            else directionRight = false;

            assignAnimation(this, !directionRight, ANIMATION_STATE.ATTACKING);
            // The spell resolves only on the call where animationNumber is 3; resetting the
            // counter to 1 restarts the full wait.
            if (animationNumber == 3) {
                attacking = false;
                waitForAttack = 1;
                if (distanceToCast > 50.0F) {
                    RangeProjectile.PROJECTILE_TYPE pType;
                    double rand = Math.random();
                    // Math.random() is in [0,1): above 0.6 gives a fireball (about 40%), above 0.3
                    // water (about 30%), otherwise a magic missile (about 30%); for example, 0.45
                    // gives WATER.
                    if (rand > 0.6) pType = RangeProjectile.PROJECTILE_TYPE.FIREBALL;
                    else if (rand > 0.3) pType = RangeProjectile.PROJECTILE_TYPE.WATER;
                    else pType = RangeProjectile.PROJECTILE_TYPE.MAGIC_MISSILE;

                    // Arguments are in the same order as the archer's arrow, with MAGE_ATTACK as
                    // damage.
                    projectile = new RangeProjectile(getMappableX(), getMappableY(),
                            directionRight, pType, enemySoldier.getMappableY() > this.getMappableY(),
                            enemySoldier.getMappableY(), enemySoldier.getMappableX(), distanceToCast, MAGE_ATTACK, this.userArmy);

                    rangeProjectile.add(projectile);
                } else {
                    // At 50 units or less, the caster hits directly with enhancement 1 and no
                    // projectile is created.
                    attack(enemySoldier, deathUnits, (byte) 1);
                }
            }
        } else attacking = false;
    }

    @Override
    public void attack(SoldierBase enemySoldier, List<DeathUnit> deathUnits, byte enhancement) {
        // The byte product is computed as int and narrowed back by the compound subtraction; with
        // enhancement 1, the target loses exactly MAGE_ATTACK.
        enemySoldier.health -= MAGE_ATTACK * enhancement;
        isUnitKilled(deathUnits, enemySoldier);
    }
}
