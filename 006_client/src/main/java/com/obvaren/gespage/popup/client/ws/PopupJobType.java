/*
 * Kinds of job change an event can report; none is PopupEvent's default.
 */
package com.obvaren.gespage.popup.client.ws;

public enum PopupJobType {
	none, cancel, add_full, add_early
}
