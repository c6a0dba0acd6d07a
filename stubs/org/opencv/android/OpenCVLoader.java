// Stand-in for OpenCV's loader: OpenCV's Android package holds native libraries built for Android
// devices only, which this JVM can't load.
package org.opencv.android;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java4");
            return true;
        }
        catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
