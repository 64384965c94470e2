package jp.co.velralio.ssdk.sample.function.common;

import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

public class LocaleFilter implements InputFilter {
    private static final String LOCAL_ARABIC = "ar";
    private static final String LOCAL_THAI = "th";
    private InputMethodManager mInputMethodManager;

    /**
     * Constructor
     *
     * @param inputMethodManager
     *            : InputMethodManager
     */
    public LocaleFilter(InputMethodManager inputMethodManager) {
        this.mInputMethodManager = inputMethodManager;
    }

    /**
     * Filters out the input text
     *
     * @param source
     *            : CharSequence
     * @param start
     *            : int
     * @param end
     *            : int
     * @param dest
     *            : Spanned
     * @param dstart
     *            : int
     * @param dend
     *            : int
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // getCurrentInputMethodSubtype exists only above API level 10, so older platforms accept
        // all input.
        if (Build.VERSION.SDK_INT > 10) {
            InputMethodSubtype subtype = mInputMethodManager.getCurrentInputMethodSubtype();
            // With no active subtype the locale is null and nothing is rejected.
            String currentLocale = subtype != null ? subtype.getLocale() : null;
            // Returning an empty string drops the whole inserted range; returning source keeps it
            // unchanged.
            if (LOCAL_THAI.equals(currentLocale)
                    || LOCAL_ARABIC.equals(currentLocale)) {
                // Thai and Arabic input is rejected
                return "";
            }
        }
        // other input is kept
        return source;
    }
}
