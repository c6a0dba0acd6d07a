// Stand-in for the native core's camera list (library tordano_jni): it keeps the offered formats
// in order.
package com.tordano.jni;

import java.util.ArrayList;
import java.util.List;

public class VideoCaptureDeviceEnumerator {
    static final class Format {
        final String m_Uid;
        final int m_Width;
        final int m_Height;

        Format(String inUid, int inWidth, int inHeight) {
            m_Uid = inUid;
            m_Width = inWidth;
            m_Height = inHeight;
        }
    }

    static final List<Format> m_Formats = new ArrayList<Format>();

    public static void AddDevice(String description, String uid) {
    }

    public static void AddFormat(String uid, int width, int height) {
        m_Formats.add(new Format(uid, width, height));
    }
}
