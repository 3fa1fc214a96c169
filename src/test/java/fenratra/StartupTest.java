package fenratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sincetimes.billing.midp.TrialOnLaunches;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 2: splash screens, loading to 100%, the title, and any key to the main menu. */
public class StartupTest {

    @Test
    public void splashLoadingAndTitleLeadToTheMenu() {
        TrialOnLaunches.setPaid(true);
        Phone.launch();
        List<Integer> screens = new ArrayList<Integer>();
        int mostLoaded = 0;
        while (MainCanvas.screen != 15) {
            if (screens.isEmpty() || screens.get(screens.size() - 1) != MainCanvas.screen) {
                screens.add(MainCanvas.screen);
            }
            mostLoaded = Math.max(mostLoaded, MainCanvas.loadStep);
            Phone.pause();
        }
        assertEquals("[6, 13, 14]", screens.toString());
        assertTrue(mostLoaded > 20);

        Phone.waitFor("keys to be taken", () -> !MainCanvas.starting);
        Phone.press('7');
        Phone.waitFor("the main menu", () -> MainCanvas.screen == 2);
    }
}
