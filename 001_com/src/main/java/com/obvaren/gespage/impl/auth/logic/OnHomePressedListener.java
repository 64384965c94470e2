/*
 * Callback that LogicHomeWatcher calls when the Home key is pressed.
 */
package com.obvaren.gespage.impl.auth.logic;

public interface OnHomePressedListener {
    void onHomePressed();
}
