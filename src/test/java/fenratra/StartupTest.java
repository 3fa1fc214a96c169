package fenratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sincetimes.billing.midp.TrialOnLaunches;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Job 2: splash screens, loading to 100%, the title, and any key to the main menu. */
public class StartupTest {

    final List<Integer> screens = new Vector<Integer>();
    int mostLoaded;

    /** Notes a screen that differs from the last one noted, and the loading step it shows. */
    void note() {
        if (screens.isEmpty() || screens.get(screens.size() - 1) != MainCanvas.screen) {
            screens.add(MainCanvas.screen);
        }
        mostLoaded = Math.max(mostLoaded, MainCanvas.loadStep);
    }

    @Test
    public void splashLoadingAndTitleLeadToTheMenu() throws Exception {
        TrialOnLaunches.setPaid(true);
        Phone.launch();
        // The first splash screen waits 1.5 s; every later screen is noted as the host draws it,
        // since the second splash screen and the loading steps last a few milliseconds each.
        note();
        Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
        context.setAccessible(true);
        ((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent()
                .addDisplayRepaintListener(image -> note());
        Phone.waitFor("the title screen", () -> screens.contains(15));
        assertEquals("[6, 13, 14, 15]", screens.toString());
        assertTrue(mostLoaded > 20);

        Phone.waitFor("keys to be taken", () -> !MainCanvas.starting);
        Phone.press('7');
        Phone.waitFor("the main menu", () -> MainCanvas.screen == 2);
    }
}
