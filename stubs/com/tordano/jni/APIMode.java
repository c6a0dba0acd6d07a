// Stand-in for the native core's API modes (library tordano_jni).
package com.tordano.jni;

public enum APIMode {
    Null,
    Final,
    Periodic,
    Motion,
    Aggregate
}
