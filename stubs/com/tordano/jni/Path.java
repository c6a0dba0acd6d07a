// Stand-in for the native core's path settings (library tordano_jni): it keeps the application path.
package com.tordano.jni;

public class Path {
    static String m_ApplicationPath;

    public static void SetApplicationPath(String inPath) {
        m_ApplicationPath = inPath;
    }
}
