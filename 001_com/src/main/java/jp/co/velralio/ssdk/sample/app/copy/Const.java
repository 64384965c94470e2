/*
 * Holds the log tag string for the copy sample; the private constructor stops instantiation.
 */
package jp.co.velralio.ssdk.sample.app.copy;

public class Const {

    public static final String TAG = "CopyS";

    private Const() {
    }
}
