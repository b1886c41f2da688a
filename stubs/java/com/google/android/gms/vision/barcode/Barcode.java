// Stand-in for the Play services Vision Barcode (its AAR is not served): a decoded barcode's
// text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public String rawValue;
    public String displayValue;

    public Barcode(String value) {
        rawValue = value;
        displayValue = value;
    }
}
