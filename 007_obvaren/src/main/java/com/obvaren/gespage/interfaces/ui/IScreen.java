package com.obvaren.gespage.interfaces.ui;

/**
 * Life cycle shared by panel screens.
 */
public interface IScreen {
	/**
	 * @return Boolean to know if the current screen is active
	 */	
	public boolean isActive();
	
	/**
	 * Initialize the UI panel
	 */
	public void initUI();
	
	/**
	 * Remove the UI panel
	 */
	public void clean();
}
