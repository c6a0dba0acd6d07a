// Stand-in for the native core's status (library tordano_jni): it holds the mode the core was told.
package com.tordano.jni;

public class Status {
    private APIMode m_Mode;

    Status(APIMode inMode) {
        m_Mode = inMode;
    }

    public APIMode GetMode() {
        return m_Mode;
    }
}
