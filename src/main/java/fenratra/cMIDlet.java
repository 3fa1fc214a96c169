/*
 * MIDlet entry point: the first start runs a trial launch check from a billing library and quits
 * if it fails. It then creates one MainCanvas, shows it and runs it on its own thread.
 */
package fenratra;

import com.sincetimes.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class cMIDlet extends MIDlet {
    static MainCanvas gameCanvas;
    static cMIDlet instance;
    private static boolean isMasTrialStarted;

    static {
        cMIDlet.isMasTrialStarted = false;
    }

    public cMIDlet() {
        instance = this;
    }

    @Override
    protected void startApp() throws MIDletStateChangeException {
        // After one passed check, later starts, such as a resume after pause, skip the check.
        if (cMIDlet.isMasTrialStarted) {
            this.startGame();
            return;
        }
        if (!TrialOnLaunches.checkOnLaunchesBilling(this)) {
            this.notifyDestroyed();
            return;
        }
        cMIDlet.isMasTrialStarted = true;
        this.startGame();
    }

    @Override
    public void destroyApp(final boolean b) {
        Display.getDisplay(this).setCurrent(null);
        this.notifyDestroyed();
        // Cleared so that a later startGame builds a new canvas.
        cMIDlet.gameCanvas = null;
    }

    @Override
    public void pauseApp() {
    }

    public void startGame() {
        // Guards against a second canvas and thread when startApp runs again.
        if (cMIDlet.gameCanvas == null) {
            cMIDlet.gameCanvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(cMIDlet.gameCanvas);
            new Thread(cMIDlet.gameCanvas).start();
        }
    }
}
