// Stand-in for the API binding of the native core (library tordano_jni), which is not in the
// project: it keeps the mode it is told; the notifications come from the core, which calls the
// abstract methods.
package com.tordano.jni;

public abstract class APIBase {
    private APIMode m_Mode = APIMode.Null;

    public void SetMode(APIMode inMode) {
        m_Mode = inMode;
    }

    public Status RequestStatus() {
        return new Status(m_Mode);
    }

    public abstract void OnInvalidMessage(String inMessage);
    public abstract void SendWatcher(WatcherNotification inNotification);
    public abstract void SendMotion(MotionNotification inNotification);
    public abstract void SendOTSCount(OTSCountNotification inNotification);
    public abstract void SendGateCount(GateCountNotification inNotification);
    public abstract void SendGateSnapshot(GateSnapshotNotification inNotification);
    public abstract void SendOverhead(OverheadNotification inNotification);
}
