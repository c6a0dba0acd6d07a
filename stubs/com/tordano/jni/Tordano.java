// Stand-in for the native core's set-up (library tordano_jni): the stand-in core has no resource
// files to install.
package com.tordano.jni;

public class Tordano {
    public static void InstallResourceFiles(String inPath) {
    }
}
