/*
 * Mutable holder of one user's popup state; both credits start at zero, and limited and
 * userCreditColorEnable start true.
 */
package com.obvaren.gespage.popup.client.core;

public class PopupUserContext {
	public String guser; 
	public String display_name;
	public Long credit = 0L; 
	public Long credit_color = 0L; 
	public boolean limited = true; 
	public boolean userCreditColorEnable = true; 
	public boolean acc_active; 
	public String acc_last; 
	public String print_code; 
}
