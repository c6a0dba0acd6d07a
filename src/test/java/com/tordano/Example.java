/*
 * Starts an activity under Robolectric whose onCreate sets up a Manager with the authentication
 * code from the "code" system property and a 640×480 camera, printing any licence refusal, error
 * or invalid camera setting instead of failing. It then creates a TordanoAPI, attaches a listener
 * that prints each notification kind, and sets the mode named by the "mode" property, Periodic by
 * default. It prints the mode read back from the status. Last, it calls each Send method and
 * OnInvalidMessage itself, so every notification path and the invalid-message log are exercised
 * once.
 */
package com.tordano;

import android.app.Activity;
import android.os.Bundle;

import com.tordano.jni.GateCountNotification;
import com.tordano.jni.GateSnapshotNotification;
import com.tordano.jni.MotionNotification;
import com.tordano.jni.OTSCountNotification;
import com.tordano.jni.OverheadNotification;
import com.tordano.jni.WatcherNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The library's start: an app's activity, started by Robolectric. Run it with
 * mvn -B -ntp -q test -Dtest=Example [-Dcode=ABC123] [-Dmode=Periodic]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * It is public and static because Robolectric creates the activity by reflection, with no
     * enclosing Example instance.
     */
    public static class ExampleActivity extends Activity {
        @Override
        protected void onCreate(Bundle inState) {
            super.onCreate(inState);
            try {
                Manager.initialize();
                Manager.Settings settings = new Manager.Settings();
                // Without -Dcode this passes null; ManagerTest expects no licence file to be
                // written in that case, and a licence error to be thrown all the same.
                settings.setAuthenticationCode(System.getProperty("code"));
                // ManagerTest shows 640×480 is accepted, while 641 wide or 481 high throws
                // InvalidSettingValue.
                settings.setCamera(0, 640, 480, 0);
                // The Manager is built only for what its constructor does; the reference is not
                // kept.
                new Manager(this, settings);
            }
            catch (Manager.LicenseError e) {
                System.out.println("License refused: code " + e.getCode() + ", " + e.getMessage()
                        + ", activation code " + e.getActivationCode() + ", URL " + e.getActivationURL());
            }
            catch (Manager.Error e) {
                System.out.println("Error: " + e.getMessage());
            }
            catch (Manager.Settings.InvalidSettingValue e) {
                System.out.println("Invalid camera setting");
            }

            // The API is created whether or not the Manager set-up above succeeded, since each
            // failure is only printed.
            TordanoAPI api = new TordanoAPI();
            api.addListener(new TordanoAPI.Listener() {
                public void onWatcher(WatcherNotification inNotification) { System.out.println("Notification: watcher"); }
                public void onMotion(MotionNotification inNotification) { System.out.println("Notification: motion"); }
                public void onOTSCount(OTSCountNotification inNotification) { System.out.println("Notification: OTS count"); }
                public void onGateCount(GateCountNotification inNotification) { System.out.println("Notification: gate count"); }
                public void onGateSnapshot(GateSnapshotNotification inNotification) { System.out.println("Notification: gate snapshot"); }
                public void onOverhead(OverheadNotification inNotification) { System.out.println("Notification: overhead"); }
            });
            // valueOf is case sensitive and throws IllegalArgumentException for a name that is not
            // a Mode constant, so "-Dmode=periodic" fails the test.
            api.setMode(TordanoAPI.Mode.valueOf(System.getProperty("mode", "Periodic")));
            // TordanoAPITest expects this to be the APIMode with the same name as the mode just
            // set.
            System.out.println("Mode reported: " + api.requestStatus().GetMode());

            // The core's part, which the stand-in core can't play.
            api.SendWatcher(new WatcherNotification());
            api.SendMotion(new MotionNotification());
            api.SendOTSCount(new OTSCountNotification());
            api.SendGateCount(new GateCountNotification());
            api.SendGateSnapshot(new GateSnapshotNotification());
            api.SendOverhead(new OverheadNotification());
            api.OnInvalidMessage("not a notification");
        }
    }

    @Test
    public void run() {
        // This must come before the activity is built so that Android log output written during
        // onCreate is echoed to standard output.
        ShadowLog.stream = System.out;
        // setup() drives the activity through its start-up callbacks, so onCreate runs inside this
        // call, and any exception it does not catch fails the test.
        Robolectric.buildActivity(ExampleActivity.class).setup();
    }
}
