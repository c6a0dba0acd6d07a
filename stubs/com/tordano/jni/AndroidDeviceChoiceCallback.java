// Stand-in for the native core's device-choice callback (library tordano_jni): the core calls
// SetDevice with the camera and size it chose.
package com.tordano.jni;

public class AndroidDeviceChoiceCallback {
    public void SetDevice(String uid, int width, int height) {
    }
}
