/*
 * Wraps the native API base class for Java callers. setMode maps the public Mode enum onto
 * APIMode, and requestStatus forwards to RequestStatus. The Send overrides fan each notification
 * out to every registered Listener in the order they were added. Listeners live in a LinkedList
 * that addListener and removeListener change directly, and invalid messages are only logged as
 * warnings.
 */
package com.tordano;

import android.util.Log;

import com.tordano.jni.APIBase;
import com.tordano.jni.APIMode;
import com.tordano.jni.GateCountNotification;
import com.tordano.jni.GateSnapshotNotification;
import com.tordano.jni.MotionNotification;
import com.tordano.jni.OTSCountNotification;
import com.tordano.jni.OverheadNotification;
import com.tordano.jni.Status;
import com.tordano.jni.WatcherNotification;

import java.util.LinkedList;
import java.util.List;

public class TordanoAPI extends APIBase {
    public static enum Mode {
        Null,
        Final,
        Periodic,
        Motion,
        Aggregate
    }

    public static interface Listener {
        public void onWatcher(WatcherNotification inNotification);
        public void onMotion(MotionNotification inNotification);
        public void onOTSCount(OTSCountNotification inNotification);
        public void onGateCount(GateCountNotification inNotification);
        public void onGateSnapshot(GateSnapshotNotification inNotification);
        public void onOverhead(OverheadNotification inNotification);
    }

    /**
     * Duplicates are allowed: a listener added twice gets each notification twice, and remove
     * takes out only the first occurrence.
     */
    private List<TordanoAPI.Listener> m_Listeners;

    public TordanoAPI() {
        m_Listeners = new LinkedList<TordanoAPI.Listener>();
    }

    public void setMode(TordanoAPI.Mode inMode) {
        // Each Mode maps to the APIMode constant of the same name, and all five values are
        // covered; a null inMode throws NullPointerException at the switch.
        switch (inMode) {
        case Null:
            SetMode(APIMode.Null);
            break;
        case Final:
            SetMode(APIMode.Final);
            break;
        case Periodic:
            SetMode(APIMode.Periodic);
            break;
        case Motion:
            SetMode(APIMode.Motion);
            break;
        case Aggregate:
            SetMode(APIMode.Aggregate);
            break;
        }
    }

    public Status requestStatus() {
        return RequestStatus();
    }

    public void addListener(TordanoAPI.Listener inListener) {
        m_Listeners.add(inListener);
    }

    public void removeListener(TordanoAPI.Listener inListener) {
        m_Listeners.remove(inListener);
    }

    @Override
    public void OnInvalidMessage(String inMessage) {
        Log.w("Tordano", "Invalid message: " + inMessage);
    }

    @Override
    public void SendWatcher(WatcherNotification inNotification) {
        // Listeners are called synchronously in order, and an exception from one stops delivery to
        // the rest. Adding or removing a listener from inside a callback can make this for-each
        // loop throw ConcurrentModificationException.
        for (TordanoAPI.Listener listener : m_Listeners) {
            listener.onWatcher(inNotification);
        }
    }

    @Override
    public void SendMotion(MotionNotification inNotification) {
        for (TordanoAPI.Listener listener : m_Listeners) {
            listener.onMotion(inNotification);
        }
    }

    @Override
    public void SendOTSCount(OTSCountNotification inNotification) {
        for (TordanoAPI.Listener listener : m_Listeners) {
            listener.onOTSCount(inNotification);
        }
    }

    @Override
    public void SendGateCount(GateCountNotification inNotification) {
        for (TordanoAPI.Listener listener : m_Listeners) {
            listener.onGateCount(inNotification);
        }
    }

    @Override
    public void SendGateSnapshot(GateSnapshotNotification inNotification) {
        for (TordanoAPI.Listener listener : m_Listeners) {
            listener.onGateSnapshot(inNotification);
        }
    }

    @Override
    public void SendOverhead(OverheadNotification inNotification) {
        for (TordanoAPI.Listener listener : m_Listeners) {
            listener.onOverhead(inNotification);
        }
    }
}
