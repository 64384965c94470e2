/*
 * Kinds of message an event can carry; none is PopupEvent's default.
 */
package com.obvaren.gespage.popup.client.ws;

public enum PopupMsgType {
	none, info, warning, alert, refresh
}
