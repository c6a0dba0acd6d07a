// Stand-in for the native core's video input (library tordano_jni): it keeps the device callback
// and takes the frames, which it does not analyse.
package com.tordano.jni;

public class AndroidVideoProducer {
    static AndroidDeviceChoiceCallback m_DeviceCallback;

    public static void SetDeviceCallback(AndroidDeviceChoiceCallback inCallback) {
        m_DeviceCallback = inCallback;
    }

    public static void OnFrame(int width, int height, byte[] data, int orientation, boolean mirroring) {
    }
}
