/*
 * Holds public string constants for colour modes, a duplex face value and ISO paper sizes A0 to
 * A7. Each size comes in a portrait and a landscape form. Nothing in this class reads, checks or
 * combines these values, so callers must compare against them exactly as written.
 */
package com.obvaren.gespage.impl.constant;

public class TrackingDetectionEvenValueName
{
    public static final String C = "c";
    public static final String SINGLE_COLOR = "single_color";
    public static final String TWO_COLOR = "two_color";
    public static final String MONOCHROME = "monochrome";
    public static final String COLOR = "color";
    public static final String DUPLEX_FACE2 = "face2";
    /**
     * Each size appears twice: the plain value, then the same name with a _landscape suffix. This
     * pattern runs unbroken from A0 down to A7.
     */
    public static final String iso_a0 = "iso_a0";
    public static final String iso_a0_landscape = "iso_a0_landscape";
    public static final String iso_a1 = "iso_a1";
    public static final String iso_a1_landscape = "iso_a1_landscape";
    public static final String iso_a2 = "iso_a2";
    public static final String iso_a2_landscape = "iso_a2_landscape";
    public static final String iso_a3 = "iso_a3";
    public static final String iso_a3_landscape = "iso_a3_landscape";
    public static final String iso_a4 = "iso_a4";
    public static final String iso_a4_landscape = "iso_a4_landscape";
    public static final String iso_a5 = "iso_a5";
    public static final String iso_a5_landscape = "iso_a5_landscape";
    public static final String iso_a6 = "iso_a6";
    public static final String iso_a6_landscape = "iso_a6_landscape";
    public static final String iso_a7 = "iso_a7";
    public static final String iso_a7_landscape = "iso_a7_landscape";

}
