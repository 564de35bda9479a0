/*
 * Checks that the main menu, after a full activity setup, shows its create army, battle and
 * campaign buttons with exactly those English labels; toString is needed because getText returns a
 * CharSequence.
 */
package talvavio.com.fantasybattles;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void mainMenuShowsItsThreeButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Create Army", ((Button) activity.findViewById(R.id.createArmyButton)).getText().toString());
        assertEquals("Battle", ((Button) activity.findViewById(R.id.battleButton)).getText().toString());
        assertEquals("Campaign", ((Button) activity.findViewById(R.id.campaignButton)).getText().toString());
    }
}
