/*
 * Abstract battlefield soldier that keeps type, health, screen position and animation state, and
 * moves itself each tick according to a company order. update sends the order to advance, hold or
 * moveTo. A proposed position goes through checkPositionValidity, which either commits it or
 * starts a short random halt when the coordinate map flags a collision; update counts the halt
 * down before collisionCorrection tries offset positions. advance, hold and moveTo each put the
 * soldier back into the coordinate map at its bitmap centre, and attack runs after every update.
 * The JSON form keeps only type, health and the dead flag; position, bitmap and army side are
 * transient.
 */
package talvavio.com.fantasybattles.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import talvavio.com.fantasybattles.Application;
import talvavio.com.fantasybattles.R;
import talvavio.com.fantasybattles.model.interfaces.MappableCoordinate;

public abstract class SoldierBase implements Serializable, MappableCoordinate {

    public SubSoldierType subType;
    /**
     * Set in update as the opposite of the order direction, and used as the direction that advance
     * passes to checkPositionValidity.
     */
    public boolean movingLeft = false;

    /**
     * Transient fields are skipped by Java serialization, so position, bitmap and movement state
     * must be set again after deserializing.
     */
    public transient boolean moving = false;
    public short health;
    public transient float x;
    public transient float y;
    public transient byte animationNumber = 1;
    public volatile boolean dead = false;
    public transient boolean directionRight = false;
    public transient Bitmap bitmap;
    public enum SOLDIER_TYPE {MELEE, RANGE, CAV, SPEAR, MAGE}

    public transient boolean attackMove = false;
    public enum ANIMATION_STATE { STANDING, MOVING, ATTACKING, DEAD}
    public SOLDIER_TYPE baseType;
    public transient boolean attacking = false;
    public transient boolean userArmy;
    /**
     * Multiplier on speed for the distance each collisionCorrection try jumps.
     */
    private static final byte SPEED_CORRECTION = 3;

    //collision variables
    private transient boolean inCollision = false;
    private transient boolean finishedCollisionHalt = false;
    /**
     * Remaining halt ticks, from 0 to 7, drawn in checkPositionValidity.
     */
    private byte collisionHalt = 0;
    /**
     * Called by update once per tick after movement.
     */
    public abstract void attack(Army army, CoordinateMap<SoldierBase> coordinateMap, List<DeathUnit> death_units, List<RangeProjectile> rangeProjectiles);
    public abstract void attack(SoldierBase soldierBase, List<DeathUnit> death_units, byte enhancement);


    /**
     * Only four fields are written; x, y, bitmap and userArmy are not saved.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("health", health);
        ret.put("dead", dead);
        ret.put("base_type", baseType);
        ret.put("sub_type", subType.getSubType());
        return ret;
    }

    /**
     * sub_type must name a constant of the enum that matches base_type, otherwise valueOf throws
     * IllegalArgumentException; the stored health is narrowed to short.
     */
    public static SoldierBase fromJSON(JSONObject object) throws JSONException {
        SoldierBase ret = factoryCreator(object.getString("sub_type"),SOLDIER_TYPE.valueOf(object.getString("base_type")),(short)object.getInt("health"));
        ret.dead = object.getBoolean("dead");
        return ret;
    }

    public SoldierBase() {

    }

    public SoldierBase(SubSoldierType subSoldierType, SOLDIER_TYPE soldierBaseType) {
        this.baseType = soldierBaseType;
        this.subType = subSoldierType;
    }

    /*
        BITMAP UPDATING SYSTEM
     */
    public void setDead(boolean direction) {
        dead = true;
        assignAnimation(this, direction, ANIMATION_STATE.DEAD);
    }


    public static void assignAnimation(SoldierBase soldierBase, boolean direction, ANIMATION_STATE animationState) {
        BitmapManager.assignAnimation(soldierBase, direction, animationState);
    }
    /*
    BITMAP UPDATING SYSTEM
     */

    public String getName() {
        return subType.getTypeName();
    }

    public void setHealth(short health) {
        this.health = health;
    }

    public short getHealth() {
        return health;
    }

    public void setX(float x) {
        this.x = x;

    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    /**
     * Builds the subclass matching baseType through its no-argument constructor and copies health,
     * both types, position and bitmap; every other field stays as that constructor leaves it.
     */
    @Override
    public SoldierBase clone() {
        SoldierBase copy = null;
        switch (baseType) {
            case MELEE:
                copy = new MeleeBase();
                break;
            case CAV:
                copy = new CavBase();
                break;
            case SPEAR:
                copy = new SpearBase();
                break;
            case RANGE:
                copy = new RangeBase();
                break;
            case MAGE:
                copy = new MageBase();
                break;
        }
        copy.health = this.health;
        copy.baseType = this.baseType;
        copy.subType = this.subType;
        copy.x = this.x;
        copy.y = this.y;
        copy.bitmap = this.bitmap;
        return copy;


    }

    public SOLDIER_TYPE getIdentifier() {
        return baseType;
    }

    /**
     * Differences are truncated to short before squaring, so an offset of (3.7, 4.9) counts as (3,
     * 4) and gives 5.
     */
    public static float distance(SoldierBase object1, SoldierBase object2) {
        final short x = (short) (object1.x - object2.x);
        final short y = (short) (object1.y - object2.y);
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float distance(SoldierBase soldierBase, float dest_x, float dest_y) {
        final short x = (short) (dest_x - soldierBase.x);
        final short y = (short) (dest_y - soldierBase.y);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Moves along x only, by soldierSpeed, keeping x between 0 and mapWidth minus the bitmap
     * width; 100f stands in as the distance given to checkPositionValidity.
     */
    public void advance(boolean direction, CoordinateMap<SoldierBase> coordinateMap, int mapWidth, int mapHeight, float dest_x, float dest_y, float soldierSpeed) {
        moving = true;
        float candidateX;
        if (direction) {
            candidateX = x + soldierSpeed;
        } else {
            candidateX = x - soldierSpeed;
        }
        if (candidateX > mapWidth - bitmap.getWidth()) {
            candidateX = mapWidth - bitmap.getWidth();
        }
        if (candidateX < 0) {
            candidateX = 0;
        }
        float candidateY = y;

        // On success, checkPositionValidity has already committed the candidate position, or the
        // one a collision correction moved to, so the map takes x as it now stands.
        if (checkPositionValidity(candidateX, candidateY, soldierSpeed, 100f, dest_x, dest_y, !movingLeft, coordinateMap, mapWidth, mapHeight)) {
            candidateX = x;
            assignAnimation(this, !direction, ANIMATION_STATE.MOVING);
            coordinateMap.put(this, (int) candidateX + bitmap.getWidth() / 2, getMappableY());
        } else {
            // Blocked or halted: the soldier stays where it is and is re-registered there.
            assignAnimation(this, !direction, ANIMATION_STATE.STANDING);
            coordinateMap.put(this, getMappableX(), getMappableY());
        }
    }

    public void hold(boolean direction, CoordinateMap<SoldierBase> coordinateMap) {
        moving = false;
        assignAnimation(this, !direction, ANIMATION_STATE.STANDING);
        coordinateMap.put(this, getMappableX(), getMappableY());
    }

    /**
     * Example: at (100, 100) with destination (110, 100) and speed 2, the distance is 10, so
     * candidate_x becomes 102, direction becomes false and y stays the same.
     */
    public void moveTo(float dest_x, float dest_y, boolean direction, CoordinateMap<SoldierBase> coordinateMap,
                       int mapWidth, int mapHeight, float speed) {
        moving = true;
        ANIMATION_STATE animationState;
        float candidate_x, candidate_y;
        final float distance = distance(this, dest_x, dest_y);
        // Within 3 pixels the soldier stands still.
        if (distance > 3) {
            candidate_x = x;
            candidate_y = y;

            // direction ends up false when heading right and true when heading left, and is passed
            // to assignAnimation unchanged.
            if (dest_x > x) {
                candidate_x += speed;
                if (distance > 3) {
                    direction = false;
                }
            } else if (dest_x < x) {
                candidate_x -= speed;
                if (distance > 3) {
                    direction = true;
                }
            }
            if (candidate_x > mapWidth - bitmap.getWidth()) {
                candidate_x = mapWidth - bitmap.getWidth();
            }
            if (candidate_x < 0) {
                candidate_x = 0;
            }
            // Each axis steps by speed on its own, so a diagonal move covers both axes in the same
            // tick.
            if (dest_y > y) {
                candidate_y += speed;
            } else if (dest_y < y) {
                candidate_y -= speed;
            }
            if (candidate_y < 0) {
                candidate_y = 0;
            }

            if (candidate_y > mapHeight - bitmap.getHeight()) {
                candidate_y = mapHeight - bitmap.getHeight();
            }

            if (checkPositionValidity(candidate_x, candidate_y, speed, distance, dest_x, dest_y, direction, coordinateMap, mapWidth, mapHeight)) {
                if (distance < 3) {
                    animationState = ANIMATION_STATE.STANDING;
                } else {
                    animationState = ANIMATION_STATE.MOVING;
                }
            } else {
                animationState = ANIMATION_STATE.STANDING;
            }
            assignAnimation(this, direction, animationState);

            // The map key is the bitmap centre, the same point getMappableX and getMappableY
            // report.
            coordinateMap.put(this, (int) x + bitmap.getWidth() / 2, (int) y + bitmap.getHeight() / 2);
        } else {
            assignAnimation(this, direction, ANIMATION_STATE.STANDING);
            coordinateMap.put(this, (int) x + bitmap.getWidth() / 2, (int) y + bitmap.getHeight() / 2);

        }
    }

    /**
     * Returns true only when the soldier has ended up at a new free position: either the
     * candidate, or one found by collisionCorrection after a halt.
     */
    private boolean checkPositionValidity(float candidateX, float candidateY, float speed, Float distance, float dest_x, float dest_y, boolean direction, CoordinateMap<SoldierBase> coordinateMap,
                                          int mapWidth, int mapHeight
    ) {
        // A soldier with no entry in collisionMap is treated as not colliding.
        boolean inCollision = coordinateMap.collisionMap.containsKey(this) ? coordinateMap.collisionMap.get(this) : false;
        if (inCollision) {
            // a correction for a unit shall take place, else the unit shall wait
            if (finishedCollisionHalt) {
                // The halt flag is used up here, so a failed correction starts a new halt on the
                // next collision.
                finishedCollisionHalt = false;
                inCollision = !collisionCorrection(speed, distance, dest_x, dest_y, direction, coordinateMap, mapWidth, mapHeight);
            } else {
                this.inCollision = true;
                // update decrements before testing, so a draw of 0 ends after one tick and a draw
                // of 7 after seven.
                collisionHalt = (byte) (Math.random() * 8);
            }
        } else {
            this.inCollision = false;
            // The position is committed only on this branch; the caller reads x and y afterwards.
            x = candidateX;
            y = candidateY;
        }
        return !inCollision;
    }

    /**
     * Makes up to three tries, each first with an x offset alone, then with a y offset as well. A
     * try keeps its offset position only when getClosestSoldierForSoldierIncludingFriendly finds no
     * soldier within 8 of it; otherwise x and y are restored. Returns whether a try was kept.
     */
    private boolean collisionCorrection(float speed, Float distance, float dest_x, float dest_y, boolean direction, CoordinateMap<SoldierBase> coordinateMap,
                                        int mapWidth, int mapHeight) {
        /*
        this method resolves a collision
         */
        final float originalX = x;
        final float originalY = y;
        boolean redraw = false;

        // When a is 0 the offset is only the random 0 to 13; with speed 2, a = 2 adds 12 more.
        for (int a = 0; a < 3 && !redraw; a++) {
            float new_x = x;
            float new_y = y;

            if (dest_x > x) {
                new_x = (float) (new_x + speed * SPEED_CORRECTION * a + Math.random() * 13);
            } else if (dest_x < x) {
                new_x = (float) (new_x - speed * SPEED_CORRECTION * a - Math.random() * 13);
            }

            // new_x is floored at 0; new_y, below, is capped at the map height minus the bitmap
            // height.
            if (new_x < 0) {
                new_x = 0;
            }
            //check if it is correct

            x = new_x;
            y = new_y;
            SoldierBase correction = CoordinateThread.getClosestSoldierForSoldierIncludingFriendly(this, coordinateMap, 8);
            redraw = (correction == null);

            if (!redraw) {
                // try again with a vertical offset as well
                x = originalX;
                y = originalY;
                if (dest_y > y) {
                    new_y = (float) (new_y + SPEED_CORRECTION * speed * a + Math.random() * 13);
                } else if (dest_y < y) {
                    new_y = (float) (new_y - SPEED_CORRECTION * speed * a - Math.random() * 13);
                }

                if (new_y > mapHeight - bitmap.getHeight()) {
                    new_y = mapHeight - bitmap.getHeight();
                }

                x = new_x;
                y = new_y;
                final SoldierBase sCorrection = CoordinateThread.getClosestSoldierForSoldierIncludingFriendly(this, coordinateMap, 8);
                redraw = sCorrection == null;
                if (!redraw) {
                    x = originalX;
                    y = originalY;
                }
            }
        }
        return redraw;
    }

    /**
     * Each subtype name is resolved against the enum of its parent type; valueOf throws
     * IllegalArgumentException for an unknown name.
     */
    public static SoldierBase factoryCreator(String subType, SOLDIER_TYPE parentType, short health) {
        switch (parentType) {
            case MELEE:
                return new MeleeBase(MeleeBase.MELEE_TYPES.valueOf(subType), health);
            case CAV:
                return new CavBase(CavBase.CAV_TYPES.valueOf(subType), health);
            case SPEAR:
                return new SpearBase(SpearBase.SPEAR_TYPES.valueOf(subType), health);
            case RANGE:
                return new RangeBase(RangeBase.RANGE_TYPES.valueOf(subType), health);
            case MAGE:
                return new MageBase(MageBase.MAGE_TYPES.valueOf(subType), health);
            default:
                return null;
        }
    }

    /**
     * MELEE and SPEAR leave the switch and get the default of 20; RANGE and MAGE get 18 and CAV
     * 30.
     */
    public static byte getAttack(SOLDIER_TYPE parentType) {
        switch (parentType) {
            case MELEE:
                break;
            case SPEAR:
                break;
            case RANGE:
                return 18;
            case CAV:
                return 30;
            case MAGE:
                return 18;
        }
        return 20;
    }

    /**
     * Cavalry moves 4 per tick and every other type moves 2.
     */
    public static byte getSpeed(SOLDIER_TYPE parentType) {
        switch (parentType) {
            case CAV:
                return 4;
        }
        return 2;
    }

    @Override
    public String toString() {
        // The resource string receives name, attack, speed and health, in that order.
        return String.format(Application.getInstance().getResources().getString(R.string.soldierdesc), subType.getTypeName(), getAttack(baseType), getSpeed(baseType), health);
    }

    /**
     * With mapWidth 800, x = -4 becomes 1 and x = 810 becomes 785; values from 1 to 800 are left
     * as they are.
     */
    public void correction(int mapWidth, int mapHeight) {
        if (x <= 0) {
            x = 1;
        } else if (x > mapWidth) {
            x = mapWidth - 15;
        }
        if (y <= 0) {
            y = 1;
        } else if (y > mapHeight) {
            y = mapHeight - 15;
        }
    }

    public boolean isUserArmy() {
        return userArmy;
    }

    public void setUserArmy(boolean userArmy) {
        this.userArmy = userArmy;
    }

    /**
     * The enemy is marked dead facing this soldier's direction, and is added to deadUnits only
     * once, because dead is checked first.
     */
    public void isUnitKilled(List<DeathUnit> deadUnits, SoldierBase enemySoldierBase) {
        if (!enemySoldierBase.dead && enemySoldierBase.health <= 0) {
            enemySoldierBase.setDead(directionRight);
            deadUnits.add(new DeathUnit(enemySoldierBase));
        }
    }

    @Override
    public boolean canCountCoordinates() {
        return !dead;
    }

    /**
     * Uses bitmap, so a bitmap must be assigned before the soldier is mapped.
     */
    @Override
    public int getMappableX() {
        return (int) x + bitmap.getWidth() / 2;
    }

    @Override
    public int getMappableY() {
        return (int) y + bitmap.getHeight() / 2;
    }

    @Override
    public boolean isUserArmyForMappable() {
        return userArmy;
    }

    /**
     * RETREAT runs advance with the direction flipped, and MOVE_TO receives !direction.
     */
    public void update(Company.CompanyOrder order, boolean direction, float dest_x, float dest_y,
                       CoordinateMap<SoldierBase> coordinateMap,
                       int mapWidth, int mapHeight, Army army, List<DeathUnit> deathUnits, List<RangeProjectile> rangeProjectiles) {

        this.movingLeft = !direction;
        if (!inCollision) {
            //if in collision, the warrior can't move
            switch (order) {
                case ADVANCE:
                    advance(direction, coordinateMap, mapWidth, mapHeight, dest_x, dest_y, getSpeed(baseType));
                    break;
                case RETREAT:
                    advance(!direction, coordinateMap, mapWidth, mapHeight, dest_x, dest_y, getSpeed(baseType));
                    break;
                case HOLD:
                    hold(direction, coordinateMap);
                    break;
                case MOVE_TO:
                    moveTo(dest_x, dest_y, !direction, coordinateMap, mapWidth, mapHeight, getSpeed(baseType));
                    break;
            }
        } else {
            //the soldier is in a collision, standing
            assignAnimation(this, !direction, ANIMATION_STATE.STANDING);
            // Pre-decrement: the halt finishes when the counter reaches zero or below, and
            // finishedCollisionHalt lets the next check try a correction.
            if (--collisionHalt <= 0) {
                finishedCollisionHalt = true;
                inCollision = false;
            }
        }

        // Runs on every tick, including ticks spent halted in a collision.
        attack(army, coordinateMap, deathUnits, rangeProjectiles);
    }

    public Bitmap getBitmapForViewing() {
        // Resets the animation to standing and facing left before the bitmap is returned.
        assignAnimation(this, false, ANIMATION_STATE.STANDING);
        return bitmap;
    }

}
