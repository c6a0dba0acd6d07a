// Stand-in for the native core's WatcherNotification (library tordano_jni): the stand-in core fills in nothing.
package com.tordano.jni;

public class WatcherNotification {
}
