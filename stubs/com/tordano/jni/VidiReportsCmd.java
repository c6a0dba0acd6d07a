// Stand-in for the native core's process (library tordano_jni): Init chooses the first offered
// format through the kept device callback.
package com.tordano.jni;

public class VidiReportsCmd {
    public VidiReportsCmd(VidiReportsParams inParams) {
    }

    public boolean Init(String inName) {
        if (AndroidVideoProducer.m_DeviceCallback != null && !VideoCaptureDeviceEnumerator.m_Formats.isEmpty()) {
            VideoCaptureDeviceEnumerator.Format format = VideoCaptureDeviceEnumerator.m_Formats.get(0);
            AndroidVideoProducer.m_DeviceCallback.SetDevice(format.m_Uid, format.m_Width, format.m_Height);
        }
        return true;
    }

    public void Start() {
    }

    /**
     * The core calls this when it must be restarted.
     */
    public void DoRestart() {
    }
}
