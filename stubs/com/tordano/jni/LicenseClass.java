// Stand-in for the native core's licence check (library tordano_jni): it verifies nothing, so it
// refuses every licence, with one code when no file is at the path and another when there is one.
package com.tordano.jni;

import java.io.File;

public class LicenseClass {
    private static final int NO_LICENSE_FILE = 1;
    private static final int LICENSE_NOT_VALID = 2;
    private long m_ProgID;

    public LicenseClass(long inProgID) {
        m_ProgID = inProgID;
    }

    public static long BuildProgID(long inProduct, short inVersion, int inVariant) {
        return (inProduct << 48) | ((inVersion & 0xFFFFL) << 32) | (inVariant & 0xFFFFFFFFL);
    }

    public int Check(int inFlags, String inLicensePath) {
        return new File(inLicensePath).exists() ? LICENSE_NOT_VALID : NO_LICENSE_FILE;
    }

    public String GetActivationCodeString() {
        return String.format("%016X", m_ProgID);
    }

    public String GetActivationURL() {
        return "http://localhost/activate";
    }

    public static String GetErrorMessage(int inCode) {
        switch (inCode) {
        case NO_LICENSE_FILE:
            return "No license file";
        case LICENSE_NOT_VALID:
            return "License file is not valid";
        default:
            return "Unknown license error " + inCode;
        }
    }
}
