/*
 * Callback that receives a single soldier to act on.
 */
package talvavio.com.fantasybattles.model;

public interface SoldierCallback {
    void execute(SoldierBase unit);
}
