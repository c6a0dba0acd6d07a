/*
 * Shared variant label and the 640 by 480 ceiling for camera sizes.
 */
package com.tordano;

public class Constants {
    final static String VARIANT = "nano";
    final static int MAXCOLS = 640;
    final static int MAXROWS = 480;
}
