/*
 * Plays battle sound effects through one SoundPool and throttles each sound so it cannot restart
 * before its own minimum gap has passed. The constructor loads every clip and records its gap.
 * process scans both armies and, for each living soldier inside the visible region, asks for an
 * attack or movement sound, while the movement-order and spell methods request one sound each.
 * Every request goes through play, which checks canPlay against the last-play times in playMap and
 * stamps the time on success, so throttling is per sound, not per soldier.
 */
package talvavio.com.fantasybattles.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import talvavio.com.fantasybattles.R;

public class SoundManager {
    /**
     * Screen size that, divided by the zoom scale, bounds the visible region in processArmy; the
     * constructor takes height before width.
     */
    public int screenWidth;
    public int screeHeight;

    /**
     * Sound IDs returned by SoundPool.load; each is the key for its clip in both playMap and
     * lengthMap.
     */
    private int sword1;
    private int walk1;
    private int arrow1;
    private int magicattack;
    private int galloping1;
    private int fireattack;
    private int iceattack;
    private int missleattack;
    private int orc;
    private int undead;
    private int elf;
    private int human;

    /**
     * hold millis time from last play
     */
    private HashMap<Integer, Long> playMap = new HashMap<>();

    /**
     * minimal time in millis between two plays of the same sound
     */
    private HashMap<Integer, Long> lengthMap = new HashMap<>();

    SoundPool soundPool;

    public SoundManager(int screeHeight, int screenWidth, Context context){
        // Up to 15 streams can play at once on the music stream; the last argument is the
        // sample-rate converter quality.
        soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
        this.screeHeight = screeHeight;
        this.screenWidth = screenWidth;
        sword1 = soundPool.load(context, R.raw.sword_strike_1,1);
        walk1 = soundPool.load(context, R.raw.walking_gravel_revised,1);
        arrow1 = soundPool.load(context, R.raw.arrow,1);
        magicattack = soundPool.load(context, R.raw.magic_attack,1);
        galloping1 = soundPool.load(context, R.raw.galloping,1);
        fireattack = soundPool.load(context, R.raw.flame_sound,1);
        iceattack = soundPool.load(context, R.raw.ice_sound,1);
        missleattack = soundPool.load(context, R.raw.magic_missle_sound,1);
        orc = soundPool.load(context, R.raw.orc_sound,1);
        undead = soundPool.load(context, R.raw.undead_sound,1);
        elf = soundPool.load(context, R.raw.elf_sound,1);
        human = soundPool.load(context, R.raw.human_sound,1);

        // Gaps are in milliseconds. The four race voices get 0, so they can replay once the clock
        // has moved on by at least one millisecond, because canPlay requires a strictly greater
        // gap.
        lengthMap.put(sword1, 500l);
        lengthMap.put(walk1, 800l);
        lengthMap.put(arrow1, 150l);
        lengthMap.put(galloping1, 750l);
        lengthMap.put(magicattack, 150l);
        lengthMap.put(iceattack, 1000l);
        lengthMap.put(fireattack, 1000l);
        lengthMap.put(missleattack, 1000l);
        lengthMap.put(orc, 0l);
        lengthMap.put(undead, 0l);
        lengthMap.put(elf, 0l);
        lengthMap.put(human, 0l);
    }

    /**
     * process soldiers to decide if any sound should be played
     * @param userArmy
     * @param enemyArmy
     * @param offsetX
     * @param offsetY
     * @param scale
     */
    public void process(Army userArmy, Army enemyArmy, float offsetX, float offsetY, float scale){
        processArmy(userArmy, offsetX, offsetY, scale);
        processArmy(enemyArmy, offsetX, offsetY, scale);

    }

    /**
     * process the given army to decide which soldier is currently attacking or on the move
     * only soldier which visible on screen taking under consideration.
     * @param army
     * @param offsetX
     * @param offsetY
     * @param scale
     */
    private void processArmy(Army army, float offsetX, float offsetY, float scale){
        // Visible world extent: a 1080-wide screen at scale 2 shows 540 units, so a soldier at x
        // 100 with offsetX -50 lands at 50 and counts as on screen.
        float width = screenWidth / scale;
        float height = screeHeight / scale;

        for(SoldierBase soldierBase : army.getWholeArmy()){

            float x = soldierBase.x + offsetX;
            float y = soldierBase.y + offsetY;

            if(!soldierBase.dead && x >= 0 && x <= width && y >= 0 && y <= height ){

                // Attacking wins over moving, and a soldier doing neither makes no sound. Ranged
                // and mage attacks have their own clips, and every other type uses the sword.
                if(soldierBase.attacking){
                    switch (soldierBase.baseType){
                        case RANGE:
                            play(arrow1, 1, 1);
                            break;
                        case MAGE:
                            play(magicattack, 1, 1);
                            break;
                        default:
                            play(sword1, 1, 1);
                    }
                }else if(soldierBase.moving){
                    switch (soldierBase.baseType){
                        case CAV:
                            // Gallops play much quieter than footsteps (0.1 against 0.6).
                            play(galloping1, 0.1f, 0.1f);
                            break;
                        default:
                            play(walk1, 0.6f, 0.6f);
                    }
                }
            }

        }

    }

    private void play(int soundId, float leftVolume, float rightVolume){
        if(canPlay(soundId)){
            // Priority 0, no loop, normal rate. The time is stored only when the sound starts, so
            // rejected requests do not push the next allowed play further back.
            soundPool.play(soundId, leftVolume, rightVolume, 0, 0, 1f);
            playMap.put(soundId, System.currentTimeMillis());
        }
    }

    public void playMovementOrderSound(SoldierBase selectedSolider) {
        if(selectedSolider != null){
            // Only the four listed army types have a voice; any other value falls through the
            // switch with no sound.
            switch (selectedSolider.subType.getArmyType()){
                case ORC:
                    play(orc, 1, 1);
                    break;
                case UNDEAD:
                    play(undead, 1, 1);
                    break;
                case ELF:
                    play(elf, 1, 1);
                    break;
                case HUMAN:
                    play(human, 1, 1);
                    break;
            }
        }
    }

    /**
     * play magical sound effect for given animation
     * @param panelAnimation
     */
    public void playMagicSound(GeneralPanelAnimation panelAnimation){
        if(panelAnimation != null){
            // Only the three explosion types have a sound, all at half volume; other animation
            // types are ignored.
            switch (panelAnimation.type){
                case FIREBALL_EXPLOSION:
                    play(fireattack, 0.5f, 0.5f);
                    break;
                case WATER_EXPLOSION:
                    play(iceattack, 0.5f,0.5f);
                    break;
                case MAGIC_MISSLE_EXPLOSION:
                    play(missleattack, 0.5f, 0.5f);
                    break;
            }
        }
    }

    /**
     * test if a given sound allow to play - the time since its last play must be greater than its minimal interval
     * @param soundId
     * @return
     */
    private boolean canPlay(int soundId){
        // A sound never played is always allowed. Otherwise, a sword played at 1000 ms is refused
        // at 1400 (a gap of 400, not over 500) and allowed at 1501. Each ID passed here needs a
        // gap in lengthMap, and the constructor gives one to all twelve clips.
        return !playMap.containsKey(soundId) || System.currentTimeMillis() - playMap.get(soundId) > lengthMap.get(soundId);
    }
}
