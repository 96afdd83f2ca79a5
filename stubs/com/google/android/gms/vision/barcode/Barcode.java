/*
 * Stand-in for Play Services vision's Barcode, which no registry serves: the decoded text.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;
    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
