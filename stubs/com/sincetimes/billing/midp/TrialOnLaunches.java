// Stand-in for the billing SDK, a billing service: it answers unpaid. Only a test's own call to
// setPaid makes it answer paid.
package com.sincetimes.billing.midp;

import javax.microedition.midlet.MIDlet;

public class TrialOnLaunches {
    private static boolean paid;

    public static boolean checkOnLaunchesBilling(MIDlet midlet) {
        return paid;
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }
}
