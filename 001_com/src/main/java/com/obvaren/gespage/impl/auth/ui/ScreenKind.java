/*
 * Names the screens AuthScreenSwitcher can be asked to show.
 */
package com.obvaren.gespage.impl.auth.ui;

public enum ScreenKind {

	WAITING,
	LOGIN_ROOT,
	LOGIN_PROCESSING,
	LOGIN_MIXED,
	LOGIN_FAILED,
	LOGOUT_FAILED,
	ASSOCIATION,
	SETUP,
	COCAD_INITIALIZATION,
}
