/*
 * Tests how TordanoAPI forwards modes, dispatches notifications to listeners and logs invalid
 * messages. The listener helper builds listeners that append "name:kind" to a shared call log, and
 * one named "throwing" throws after appending. The tests call the Send methods directly, as the
 * core would, and then compare the call log against the exact expected sequence.
 */
package com.tordano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tordano.jni.APIMode;
import com.tordano.jni.GateCountNotification;
import com.tordano.jni.GateSnapshotNotification;
import com.tordano.jni.MotionNotification;
import com.tordano.jni.OTSCountNotification;
import com.tordano.jni.OverheadNotification;
import com.tordano.jni.WatcherNotification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TordanoAPITest {
    /**
     * JUnit creates a new test-class instance for each test method, so the API and the call log
     * start empty in every test.
     */
    private final TordanoAPI m_API = new TordanoAPI();
    private final List<String> m_Calls = new ArrayList<String>();

    /**
     * Records each call as "name:kind"; the listener named "throwing" throws after recording.
     */
    private TordanoAPI.Listener listener(String inName) {
        return new TordanoAPI.Listener() {
            private void record(String inKind) {
                m_Calls.add(inName + ":" + inKind);
                // Recording before throwing lets a test see that this listener was reached before
                // the exception stopped dispatch.
                if (inName.equals("throwing")) {
                    throw new IllegalStateException(inKind);
                }
            }
            public void onWatcher(WatcherNotification inNotification) { record("watcher"); }
            public void onMotion(MotionNotification inNotification) { record("motion"); }
            public void onOTSCount(OTSCountNotification inNotification) { record("ots"); }
            public void onGateCount(GateCountNotification inNotification) { record("gatecount"); }
            public void onGateSnapshot(GateSnapshotNotification inNotification) { record("snapshot"); }
            public void onOverhead(OverheadNotification inNotification) { record("overhead"); }
        };
    }

    @Test
    public void eachModeReachesTheCore() {
        for (TordanoAPI.Mode mode : TordanoAPI.Mode.values()) {
            m_API.setMode(mode);
            // APIMode.valueOf(mode.name()) throws if a TordanoAPI.Mode has no APIMode of the same
            // name, which fails the test; so each mode must map to the core mode with its name.
            assertEquals(APIMode.valueOf(mode.name()), m_API.requestStatus().GetMode());
        }
    }

    @Test
    public void notificationsReachEveryListenerInOrder() {
        TordanoAPI.Listener a = listener("a");
        m_API.addListener(a);
        m_API.addListener(listener("b"));
        // Adding the same listener twice is kept as two entries, so "a" is called twice for every
        // notification.
        m_API.addListener(a);
        m_API.SendWatcher(new WatcherNotification());
        m_API.SendMotion(new MotionNotification());
        m_API.SendOTSCount(new OTSCountNotification());
        m_API.SendGateCount(new GateCountNotification());
        m_API.SendGateSnapshot(new GateSnapshotNotification());
        m_API.SendOverhead(new OverheadNotification());

        // Every notification reaches all listeners in the order they were added before the next
        // one starts: for watcher that gives a, b, a.
        assertEquals(List.of("a:watcher", "b:watcher", "a:watcher", "a:motion", "b:motion", "a:motion",
                "a:ots", "b:ots", "a:ots", "a:gatecount", "b:gatecount", "a:gatecount",
                "a:snapshot", "b:snapshot", "a:snapshot", "a:overhead", "b:overhead", "a:overhead"), m_Calls);
    }

    @Test
    public void removeDropsTheFirstMatchAndAThrowingListenerStopsTheRest() {
        TordanoAPI.Listener a = listener("a");
        m_API.addListener(a);
        m_API.addListener(listener("b"));
        m_API.addListener(a);
        // From [a, b, a] only the first "a" is removed, leaving [b, a]; the next two adds make [b,
        // a, throwing, c].
        m_API.removeListener(a);
        m_API.addListener(listener("throwing"));
        m_API.addListener(listener("c"));

        assertThrows(IllegalStateException.class, () -> m_API.SendMotion(new MotionNotification()));
        // Dispatch runs b, then a, then throwing, which records and throws; the exception leaves
        // SendMotion, so c is never called.
        assertEquals(List.of("b:motion", "a:motion", "throwing:motion"), m_Calls);
    }

    @Test
    public void invalidMessageIsLoggedAndReachesNoListener() {
        m_API.addListener(listener("a"));
        m_API.OnInvalidMessage("garbled");

        assertTrue(m_Calls.isEmpty());
        // ShadowLog keeps log entries by tag; the first entry under "Tordano" must be the prefixed
        // message.
        assertEquals("Invalid message: garbled", ShadowLog.getLogsForTag("Tordano").get(0).msg);
    }
}
