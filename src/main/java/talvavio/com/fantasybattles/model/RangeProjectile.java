/*
 * Simulates one ranged shot as a parabolic arc that is fully precomputed when it is built. The
 * constructor picks a launch speed from the shot distance and fills path with steps + 1 screen
 * points. The static update advances every live projectile one step per call. When a projectile
 * runs past its last point, the hit is resolved at that point against the CoordinateMap and the
 * projectile is removed from the list. getX, getY and getBitmap read the point and image for the
 * current step.
 */
package talvavio.com.fantasybattles.model;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.List;

import talvavio.com.fantasybattles.model.interfaces.MappableCoordinate;

public class RangeProjectile implements MappableCoordinate {

    /**
     * Row 0 holds x and row 1 holds y for steps + 1 = 11 points; steps is a compile-time constant,
     * so it can be used here although it is declared further down.
     */
    public float[][] path = new float[2][steps + 1];
    /**
     * Index into path, raised by update and clamped back to steps by getX and getY.
     */
    public byte currentStep = 0;
    private final boolean directionRight;
    private final PROJECTILE_TYPE type;
    /**
     * Equals 5, the peak index of the arc; it also scales the horizontal start offset.
     */
    private final static byte halfSteps = RangeProjectile.steps / 2;
    private static final byte angle = 70;
    /**
     * Indexed by distance / 100 and clamped to the last entry; index 0 also marks a flat shot.
     */
    private final static float[] velocities = new float[]{1.5f, 39f, 55f, 68f, 78f, 87f, 96f, 103f, 117f, 124f};
    /**
     * False for distances under 100, which makes arrows keep the level image for the whole flight.
     */
    private boolean trajectory = true;
    private boolean unitBelow;
    private boolean userArmy;
    private short attack;
    public final static byte steps = 10;
    /**
     * Negative, so displacement first rises and then falls back to zero.
     */
    public static final double ACCELERATION = -9.81;


    enum PROJECTILE_TYPE {
        ARROW, FIREBALL, WATER, MAGIC_MISSILE
    }

    /**
     * Removal goes through the iterator, so finished projectiles can leave the list while it is
     * being walked.
     */
    public static void update(final CoordinateMap<SoldierBase> coordinateMap,
                              final List<RangeProjectile> rangeProjectiles,
                              final List<DeathUnit> death_units,
                              final List<GeneralPanelAnimation> animations) {

        Iterator<RangeProjectile> iterator = rangeProjectiles.iterator();
        while (iterator.hasNext()) {
            RangeProjectile projectile = iterator.next();
            projectile.update(coordinateMap, iterator, death_units, animations);
        }

    }

    public void update(final CoordinateMap<SoldierBase> coordinateMap,
                       Iterator<RangeProjectile> iterator,
                       final List<DeathUnit> death_units,
                       final List<GeneralPanelAnimation> animations) {

        // A new projectile starts at step 0 and reaches 10 after ten calls; on the eleventh the
        // step becomes 11, the hit is resolved at the clamped last point, and the projectile is
        // removed.
        currentStep++;
        if (currentStep > steps) {
            // the projectile has reached the end of its path
            hitGroundOrTarget(coordinateMap, death_units, animations);
            iterator.remove();
        }

    }

    public RangeProjectile(float shooterX, float shooterY, boolean directionRight,
                           PROJECTILE_TYPE type, boolean unitBelow,
                           float targetY, float targetX, float distance, short attack, boolean userArmy) {

        this.type = type;
        this.directionRight = directionRight;
        this.attack = attack;
        this.userArmy = userArmy;

        this.unitBelow = unitBelow;
        // Distance 250 gives index 2 and velocity 55; 1500 gives 15, clamped to 9 and velocity
        // 124; 80 gives 0, velocity 1.5 and a flat shot.
        int velIndex = (int) (distance / 100);

        if (velIndex >= velocities.length) {
            velIndex = velocities.length - 1;
        }
        if (velIndex == 0) {
            this.trajectory = false;
        }
        double velocity = velocities[velIndex];

        // Both branches subtract the same amount, |targetY - shooterY| / 20, so a 100 pixel height
        // gap lowers the velocity by 5.
        if (!unitBelow) {
            velocity = velocity - Math.abs((targetY - shooterY) / 20);
        } else {
            velocity = velocity - Math.abs((shooterY - targetY) / 20);
        }


        // Launching at 70 degrees, the total flight time 2 * velY / 9.81 is split into ten equal
        // steps, so the last point is back at launch height. With velocity 55: velX ≈ 18.8, velY ≈
        // 51.7, total time ≈ 10.5, time ≈ 1.05, so x advances about 19.8 per step and 198 overall.
        double velX = velocity * Math.cos(Math.toRadians(angle));
        double velY = velocity * Math.sin(Math.toRadians(angle));
        double time = ((-2) * velY / ACCELERATION) / steps;


        /*
        protect the simulation from distances smaller than 100 away
         */
        if (Math.abs(shooterX - targetX) <= 100) {
            // Caps horizontal travel at 3 * time per step; with velocity 55 the whole arc then
            // spans about 32 instead of about 198.
            velX = 3;
        }


        // The arc is anchored at shooterX, offset by halfSteps * 14 = 70 toward one side, and
        // mirrored when not directionRight.
        for (int a = 0; a <= steps; a++) {
            float x = (float) ((a * velX * time));
            if (!directionRight) {
                x = x * -1 - halfSteps * 14;
            } else {
                x = x + halfSteps * 14;
            }
            // Negated because screen y grows downward, so a positive displacement places the point
            // higher on screen.
            float y = (float) (-1 * displacement(velY, a * time, ACCELERATION));
            x += shooterX;
            y += shooterY;
            // Either branch yields targetY minus the displacement, so the arc starts and ends at
            // the target's height, not the shooter's.
            if (unitBelow) {
                y += (targetY - shooterY);
            } else {
                y -= (shooterY - targetY);
            }

            this.path[0][a] = x;
            this.path[1][a] = y;
        }
    }

    /**
     * Clamping writes to currentStep itself, so after the last update has run this keeps returning
     * the final point.
     */
    public float getX() {
        if (currentStep > steps) {
            currentStep = steps;
        }
        return path[0][currentStep];
    }

    public float getY() {
        if (currentStep > steps) {
            currentStep = steps;
        }
        return path[1][currentStep];
    }

    /**
     * Returns null for an arrow on the rising half when unitBelow, so callers must handle null.
     * Every image is mirrored by !directionRight.
     */
    public Bitmap getBitmap() {
        switch (this.type) {
            case ARROW:
                // A flat shot always uses the level arrow; in an arc, steps 0 to 4 rise, step 5 is
                // the peak and steps 6 to 10 fall.
                if (!trajectory) {
                    return BitmapManager.loadBitmap("arrow", !directionRight);
                } else {
                    if (unitBelow && (currentStep < halfSteps)) {
                        return null;
                    } else {
                        if (currentStep < halfSteps) {
                            /*
                            arrow in the upward moving trajectory
                             */
                            return BitmapManager.loadBitmap("arrow_up_45", !directionRight);
                        } else if (currentStep == halfSteps) {
                            /*
                            highest parabola point arrow
                             */
                            return BitmapManager.loadBitmap("arrow", !directionRight);
                        } else {
                            /*
                            the arrow coming down
                             */
                            return BitmapManager.loadBitmap("arrow_down_45", !directionRight);
                        }
                    }
                }
            case FIREBALL:
                return BitmapManager.loadBitmap("fireball", !directionRight);
            case WATER:
                return BitmapManager.loadBitmap("water", !directionRight);
            case MAGIC_MISSILE:
                return BitmapManager.loadBitmap("magic_missile", !directionRight);
            default:
                return null;
        }
    }

    /*
    a method used to resolve an AOE effect at the end of a range projectile if such
    can be applied
     */
    private void AOEEffect(final CoordinateMap<SoldierBase> coordinateMap, final List<DeathUnit> death_units) {
        // Uses a radius of 60 around this projectile's mappable point; every unit returned takes
        // the full attack, and a null list hits nothing.
        List<SoldierBase> raw = coordinateMap.getClosestUnitsWithinGeneralLocation(this, 60);
        if (raw != null) {
            for (SoldierBase candidate : raw) {
                killedSoldier(candidate, death_units);
            }
        }
    }

    /**
     * With health 30 and attack 18, the first hit leaves 12; a second hit leaves -6, so the
     * soldier is marked dead facing its own direction and added once. Later hits skip it because
     * dead is set.
     */
    public void killedSoldier(SoldierBase killedSoldier, List<DeathUnit> death_units) {
        if (killedSoldier == null) {
            return;
        }
        if (!killedSoldier.dead) {
            killedSoldier.health = (short) (killedSoldier.health - attack);
            if (killedSoldier.health <= 0) {
                killedSoldier.setDead(killedSoldier.directionRight);
                death_units.add(new DeathUnit(killedSoldier));
            }
        }

    }

    /**
     * An arrow damages at most the single closest unit within 40. The other types splash within 60
     * and queue an explosion at the final point, truncated to int.
     */
    private void hitGroundOrTarget(final CoordinateMap<SoldierBase> coordinateMap,
                                   final List<DeathUnit> death_units,
                                   final List<GeneralPanelAnimation> animations) {

        /*
        this method is responsible to react to a projectiles hitting an object , such can be
        ground or a unit.
         */
        switch (type) {
            case ARROW:
                killedSoldier(coordinateMap.getClosestUnitWithinGeneralLocation(this, 40),death_units);
                break;
            case FIREBALL:
                AOEEffect(coordinateMap, death_units);
                animations.add(new GeneralPanelAnimation(GeneralPanelAnimation.TYPE.FIREBALL_EXPLOSION, (int) getX(), (int) getY()));
                break;
            case WATER:
                AOEEffect(coordinateMap, death_units);
                animations.add(new GeneralPanelAnimation(GeneralPanelAnimation.TYPE.WATER_EXPLOSION, (int) getX(), (int) getY()));
                break;
            case MAGIC_MISSILE:
                AOEEffect(coordinateMap, death_units);
                animations.add(new GeneralPanelAnimation(GeneralPanelAnimation.TYPE.MAGIC_MISSLE_EXPLOSION, (int) getX(), (int) getY()));
                break;
        }
    }

    @Override
    public int getMappableX() {
        /*
        used only for retrieving the mappable
         */
        return (int) getX();
    }

    @Override
    public int getMappableY() {
        /*
        used only for retrieving the mappable
         */
        return (int) getY();
    }

    @Override
    public boolean isUserArmyForMappable() {
        return userArmy;
    }

    @Override
    public boolean canCountCoordinates() {
        // The projectile is always counted in the map, however far it has flown.
        return true;
    }


    /**
     * Constant-acceleration displacement; with velY 51.7 at the midpoint t ≈ 5.27 it gives about
     * 272 - 136 ≈ 136, the peak height.
     */
    public static double displacement(double velocity, double time, double acceleration) {
        return velocity * time + acceleration * 0.5 * time * time;
    }


}
