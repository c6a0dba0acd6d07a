// Stand-in for the native core's GateCountNotification (library tordano_jni): the stand-in core fills in nothing.
package com.tordano.jni;

public class GateCountNotification {
}
