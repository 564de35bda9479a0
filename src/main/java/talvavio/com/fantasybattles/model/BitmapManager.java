/*
 * Supplies soldier sprites from the app's drawable resources and caches each decoded bitmap by
 * name and facing. The public assignAnimation picks a resource base name and frame counts from the
 * soldier's baseType and subtype name. The private overload then picks either a single still image
 * or a frame sequence from the animation state. setAnimation steps the soldier's animationNumber
 * through the frames, and every path ends in loadBitmap. All state is static: the cache map and
 * the flip matrix last for the life of the class, and each call writes the chosen bitmap into
 * soldier.bitmap.
 */
package talvavio.com.fantasybattles.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.util.HashMap;

import talvavio.com.fantasybattles.Application;

/**
 * Loads the bitmaps for the manager bases hold an object so they can update it's own bitmaps easily
 */
public class BitmapManager {
    public static final int MAP_COUNT = 4;

    /**
     * Cache keyed by resource name with "true" or "false" appended, for example
     * "orc_warg_move_2false". Entries are never removed here, so each name and facing pair is
     * decoded only once.
     */
    private static HashMap<String, Bitmap> bitmapMap = new HashMap<>();
    /**
     * Mirror matrix that scales x by -1, used to build the right-facing copies. Its scale is set
     * once in the static block below.
     */
    private static Matrix flipHorizontalMatrix = new Matrix();

    static {
        flipHorizontalMatrix.setScale(-1.0F, 1.0F);
    }

    /**
     * Returns the cached bitmap for the name and facing, decoding it on the first request. When
     * FACING_LEFT is true the image is kept as drawn; otherwise it is mirrored horizontally. One
     * resource can therefore produce two cache entries.
     */
    public static Bitmap loadBitmap(String bitmapName, boolean FACING_LEFT) {
        if (bitmapMap.get(bitmapName + Boolean.toString(FACING_LEFT)) == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inScaled false decodes the image at its own pixel size instead of scaling it to the
            // screen density.
            opt.inScaled = false;
            // The resource is looked up by name among the drawables of the app package.
            // getIdentifier returns 0 when no such drawable exists, and decodeResource then yields
            // null, which the next check logs.
            Bitmap bm = BitmapFactory.decodeResource(Application.getInstance().getResources(), Application.getInstance().getResources().getIdentifier(bitmapName, "drawable", "talvavio.com.fantasybattles"), opt);
            if (bm == null)
                Log.e("BMAP", bitmapName + " bitmap not found");

            if (FACING_LEFT) {
                //do nothing
            } else {
                flipHorizontalMatrix.postTranslate(bm.getWidth(), 0);
                // Copies the whole image through the mirror matrix to make the right-facing
                // version. The false filter flag copies pixels without smoothing.
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), flipHorizontalMatrix, false);
            }
            // Stored under the same key it was looked up with, so the return below hands back this
            // bitmap.
            bitmapMap.put(bitmapName + Boolean.toString(FACING_LEFT), bm);
        }
        return bitmapMap.get(bitmapName + Boolean.toString(FACING_LEFT));
    }

    /**
     * Maps an animation state to resource names built from baseName. STANDING and DEAD use one
     * image each, for example "troll_dead". ATTACKING and MOVING go through setAnimation with the
     * suffixes "_attack_" and "_move_" and the frame counts attackCount and count. Any other state
     * leaves soldier.bitmap unchanged.
     */
    private static void assignAnimation(SoldierBase soldier, boolean FACING_LEFT, SoldierBase.ANIMATION_STATE animationState, String baseName, byte count, byte attackCount) {
        switch (animationState) {
            case STANDING:
                soldier.bitmap = loadBitmap(baseName + "_standing", FACING_LEFT);
                break;
            case DEAD:
                soldier.bitmap = loadBitmap(baseName + "_dead", FACING_LEFT);
                break;
            case ATTACKING:
                setAnimation(soldier, baseName + "_attack_", attackCount, FACING_LEFT);
                break;
            case MOVING:
                setAnimation(soldier, baseName + "_move_", count, FACING_LEFT);
                break;
        }
    }

    /**
     * Switches on baseType, then turns subType.getSubType() back into that family's enum with
     * valueOf. The subtype name therefore has to be a constant of the matching enum, or valueOf
     * throws IllegalArgumentException. Each matched subtype passes its resource base name, a move
     * frame count and an attack frame count. A subtype with no case gets no new bitmap.
     */
    public static void assignAnimation(SoldierBase soldier, boolean FACING_LEFT, SoldierBase.ANIMATION_STATE animationState) {
        switch (soldier.baseType) {
            case MELEE:
                switch (MeleeBase.MELEE_TYPES.valueOf(soldier.subType.getSubType())) {
                    case HUMAN_FOOTMAN:
                        assignAnimation(soldier, FACING_LEFT, animationState, "human_footman", (byte)3, (byte)3);
                        break;
                    case HUMAN_CHAMPION:
                        assignAnimation(soldier, FACING_LEFT, animationState, "human_champion", (byte)3, (byte)3);
                        break;
                    case HUMAN_KNIGHT:
                        assignAnimation(soldier, FACING_LEFT, animationState, "knight", (byte)3, (byte)3);
                        break;
                    case HUMAN_STANDARD:
                        assignAnimation(soldier, FACING_LEFT, animationState, "human_flag", (byte)3, (byte)3);
                        break;
                    case HUMAN_GENERAL:
                        assignAnimation(soldier, FACING_LEFT, animationState, "human_general", (byte)3, (byte)3);
                        break;
                    case HUMAN_CAPTAIN:
                        assignAnimation(soldier, FACING_LEFT, animationState, "human_captain", (byte)3, (byte)3);
                        break;
                    case PALADIN:
                        assignAnimation(soldier, FACING_LEFT, animationState, "paladin", (byte)3, (byte)3);
                        break;
                    case ORC_CHIEF:
                        assignAnimation(soldier, FACING_LEFT, animationState, "orc_chief", (byte)3, (byte)3);
                        break;
                    case ORC_WARRIOR:
                        assignAnimation(soldier, FACING_LEFT, animationState, "orc_warrior", (byte)3, (byte)3);
                        break;
                    case BLACK_ORC_WARRIOR:
                        assignAnimation(soldier, FACING_LEFT, animationState, "blackorc_warrior", (byte)3, (byte)3);
                        break;
                    case ORC_STANDARD:
                        assignAnimation(soldier, FACING_LEFT, animationState, "orc_standard", (byte)3, (byte)3);
                        break;
                    case ORC_HILL_TROLL:
                        assignAnimation(soldier, FACING_LEFT, animationState, "troll", (byte)3, (byte)3);
                        break;
                    case ELF_BANNER:
                        assignAnimation(soldier, FACING_LEFT, animationState, "elf_flag", (byte)3, (byte)3);
                        break;
                    case ELF_CAPTAIN:
                        assignAnimation(soldier, FACING_LEFT, animationState, "elf_captain", (byte)3, (byte)3);
                        break;
                    case ELF_LORD:
                        assignAnimation(soldier, FACING_LEFT, animationState, "elf_lord", (byte)3, (byte)3);
                        break;
                    case ELF_SWORDSMAN:
                        assignAnimation(soldier, FACING_LEFT, animationState, "elf_swordsman", (byte)3, (byte)3);
                        break;
                    case UNDEAD_SKELETON_FIGHTER:
                        assignAnimation(soldier, FACING_LEFT, animationState, "skeleton_fighter", (byte)3, (byte)3);
                        break;
                    case UNDEAD_GHOUL:
                        // The ghoul attack cycles through two frames, ghoul_attack_1 and
                        // ghoul_attack_2, instead of three. orc_spear and death_knight_mounted
                        // below do the same.
                        assignAnimation(soldier, FACING_LEFT, animationState, "ghoul", (byte)3, (byte)2);
                        break;
                    case UNDEAD_VAMPIRE:
                        assignAnimation(soldier, FACING_LEFT, animationState, "vamp", (byte)3, (byte)3);
                        break;
                    case UNDEAD_VAMPIRE_LORD:
                        assignAnimation(soldier, FACING_LEFT, animationState, "vamp_lord", (byte)3, (byte)3);
                        break;
                    case UNDEAD_BANNER:
                        assignAnimation(soldier, FACING_LEFT, animationState, "skeleton_flag", (byte)3, (byte)3);
                        break;
                    case UNDEAD_DEATH_KNIGHT:
                        assignAnimation(soldier, FACING_LEFT, animationState, "death_knight", (byte)3, (byte)3);
                        break;
                }
                break;
            case RANGE:
                switch (RangeBase.RANGE_TYPES.valueOf(soldier.subType.getSubType())) {
                    case HUMAN_ARCHER:
                        assignAnimation(soldier, FACING_LEFT, animationState, "human_archer", (byte)3, (byte)3);
                        break;
                    case ORC_ARCHER:
                        assignAnimation(soldier, FACING_LEFT, animationState, "orc_archer", (byte)3, (byte)3);
                        break;
                    case ELF_ARCHER:
                        assignAnimation(soldier, FACING_LEFT, animationState, "elf_archer", (byte)3, (byte)3);
                        break;
                    case ELF_RANGER:
                        assignAnimation(soldier, FACING_LEFT, animationState, "elf_ranger", (byte)3, (byte)3);
                        break;
                    case ELF_SENTRY:
                        assignAnimation(soldier, FACING_LEFT, animationState, "elf_sentry", (byte)3, (byte)3);
                        break;
                    case UNDEAD_SKEL_ARCHER:
                        assignAnimation(soldier, FACING_LEFT, animationState, "skeleton_archer", (byte)3, (byte)3);
                        break;
                }
                break;
            case MAGE:
                switch (MageBase.MAGE_TYPES.valueOf(soldier.subType.getSubType())) {
                    case HUMAN_BATTLEMAGE:
                        assignAnimation(soldier, FACING_LEFT, animationState, "human_mage", (byte)3, (byte)3);
                        break;
                    case HUMAN_ARCHMAGE:
                        assignAnimation(soldier, FACING_LEFT, animationState, "human_arch_mage", (byte)3, (byte)3);
                        break;
                    case UNDEAD_NECROMANCER:
                        assignAnimation(soldier, FACING_LEFT, animationState, "necromancer", (byte)3, (byte)3);
                        break;
                    case ORC_SHAMAN:
                        assignAnimation(soldier, FACING_LEFT, animationState, "orc_shaman", (byte)3, (byte)3);
                        break;
                    case ELF_DRUID:
                        assignAnimation(soldier, FACING_LEFT, animationState, "elf_mage", (byte)3, (byte)3);
                        break;
                }
                break;
            case SPEAR:
                switch (SpearBase.SPEAR_TYPES.valueOf(soldier.subType.getSubType())) {
                    case HUMAN_SPEARMAN:
                        assignAnimation(soldier, FACING_LEFT, animationState, "human_spearman", (byte)3, (byte)3);
                        break;
                    case UNDEAD_SKEL_SPEAR:
                        assignAnimation(soldier, FACING_LEFT, animationState, "skeleton_spear", (byte)3, (byte)3);
                        break;
                    case ELF_SPEAR:
                        assignAnimation(soldier, FACING_LEFT, animationState, "elf_spearman", (byte)3, (byte)3);
                        break;
                    case ORC_SPEARMAN:
                        assignAnimation(soldier, FACING_LEFT, animationState, "orc_spear", (byte)3, (byte)2);
                        break;
                }
                break;
            case CAV:
                switch (CavBase.CAV_TYPES.valueOf(soldier.subType.getSubType())) {
                    case HUMAN_MOUNTED_KNIGHT:
                        assignAnimation(soldier, FACING_LEFT, animationState, "human_knight", (byte)3, (byte)3);
                        break;
                    case ELF_OURTIDER:
                        assignAnimation(soldier, FACING_LEFT, animationState, "elf_outrider", (byte)3, (byte)3);
                        break;
                    case UNDEAD_MOUNTED_DEATH_KNIGHT:
                        assignAnimation(soldier, FACING_LEFT, animationState, "death_knight_mounted", (byte)3, (byte)2);
                        break;
                    case ORC_WARG:
                        assignAnimation(soldier, FACING_LEFT, animationState, "orc_warg", (byte)3, (byte)3);
                        break;
                }
                break;
        }
    }

    /**
     * Shows frame animationNumber, then advances the counter for the next call, restarting at
     * frame 1 when the value is above count or below 1. Example with count 3 and the counter at 3:
     * the call loads "..._3" and the counter becomes 4, so the next call resets it and loads
     * "..._1". After frame n is assigned, the counter holds n+1, which is the value CavBase.attack
     * tests.
     */
    private static void setAnimation(SoldierBase soldier, String soldierString, byte count, boolean FACING_LEFT) {
        if (soldier.animationNumber > count || soldier.animationNumber < 1) soldier.animationNumber = 1;
        soldier.bitmap = loadBitmap(soldierString + soldier.animationNumber, FACING_LEFT);
        soldier.animationNumber++;
    }
}
