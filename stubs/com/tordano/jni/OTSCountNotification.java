// Stand-in for the native core's OTSCountNotification (library tordano_jni): the stand-in core fills in nothing.
package com.tordano.jni;

public class OTSCountNotification {
}
