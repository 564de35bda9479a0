package talvavio.com.fantasybattles.model;

/**
 * A fallen soldier, queued so the battle screen draws him beneath the living.
 */
public class DeathUnit {
    public final SoldierBase soldier;

    public DeathUnit(SoldierBase soldier) {
        this.soldier = soldier;
    }
}
