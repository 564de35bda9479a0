/*
 * Runs one battle screen. It reads both armies from the starting intent and hands them to a
 * BattlePanel. When the panel calls endBattle, it sets a result holding the winner flag and both
 * armies, then shows a dialog whose only button finishes the activity.
 */
package talvavio.com.fantasybattles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import talvavio.com.fantasybattles.model.Army;

/**
 * Shows a battle between the user's army and the enemy's; its result says who won and holds both
 * armies.
 */
public class BattleActivity extends Activity {

    /**
     * The same two army keys name the armies in the intent that starts this activity and in the
     * result it returns to the caller.
     */
    public static final String USER_ARMY = "USER_ARMY";
    public static final String ENEMY_ARMY = "ENEMY_ARMY";
    public static final String USER_WON = "USER_WON";

    BattlePanel panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are cast to Army without a check, and the panel places both armies on the
        // field during construction.
        panel = new BattlePanel(this, (Army) getIntent().getSerializableExtra(USER_ARMY), (Army) getIntent().getSerializableExtra(ENEMY_ARMY));
        setContentView(panel);
    }

    /**
     * The result and dialog are posted with runOnUiThread because Android views must be touched
     * from the UI thread.
     */
    void endBattle(final boolean userWon) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result is set before the dialog opens, so it is already in place when finish
                // hands it back.
                setResult(RESULT_OK, new Intent().putExtra(USER_WON, userWon)
                        .putExtra(USER_ARMY, panel.userArmy).putExtra(ENEMY_ARMY, panel.enemyArmy));
                // The dialog can't be cancelled, so the activity closes only through Ok, after the
                // player has seen the outcome.
                new AlertDialog.Builder(BattleActivity.this, R.style.MyDialogTheme)
                        .setTitle(userWon ? "Victory" : "Defeat")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }
}
