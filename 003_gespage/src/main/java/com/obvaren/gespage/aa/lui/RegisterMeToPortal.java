/*
 * Describes this plugin's entry in the device portal: name, version, target page, enabled status
 * and button images. Image paths are sPathToImages followed by a file name. Each image getter and
 * getDesignedUITheme reads the theme from the injected screen property, so setScreenProperty must
 * be called before any of them or they throw NullPointerException.
 */
package com.obvaren.gespage.aa.lui;

import net.xoaframework.types.UITheme;
import net.xoaframework.ui.local.definition.templatemanager.screenproperty.ScreenProperty;
import net.xoaframework.ui.local.plugin.LUIStatusType;
import net.xoaframework.ui.local.plugin.LUI_02;

/**
 *
 * Portal menu entry of the plugin: name, version, url and button images.
 *
 */

public class RegisterMeToPortal implements LUI_02 {

	@Override
	public String getDisabledImage() {
		String bRet = null;
		if(UITheme.UI_THEME_TYPE_2==screenProperty.getScreenCharacteristics().uiTheme){
			bRet = sPathToImages + "print_release_normal_android.gif";
		}else{
			bRet = sPathToImages + "print_release_normal_android.gif";
		}
		return bRet;
	}

	@Override
	public String getNormalImage() {
		String bRet;
		if(UITheme.UI_THEME_TYPE_2==screenProperty.getScreenCharacteristics().uiTheme){
			bRet = sPathToImages + "print_release_normal_android.gif";
		}else{
			bRet = sPathToImages + "print_release_normal_android.gif";
		}
		return bRet;
	}

	@Override
	public String getPressedImage() {
		String bRet;
		if(UITheme.UI_THEME_TYPE_2==screenProperty.getScreenCharacteristics().uiTheme){
			bRet = sPathToImages + "print_release_pressed_android.gif";
		}else{
			bRet = sPathToImages + "print_release_pressed_android.gif";
		}
		return bRet;
	}

	private ScreenProperty screenProperty;

	@Override
	public ScreenProperty getScreenProperty() {
		return this.screenProperty;
	}

	@Override
	public void setScreenProperty(ScreenProperty screenProperty) {
		this.screenProperty = screenProperty;
	}

	@Override
	public UITheme getDesignedUITheme() {
		final UITheme uiTheme = screenProperty.getScreenCharacteristics().uiTheme;
		return uiTheme;
	}

	@Override
	public String getName() {
		return AaLoginUIForLUI.NAME;
	}

	@Override
	public String getVersion() {
		String sRet = "1.0.0";
		return sRet;
	}

	@Override
	public String getUrl() {
		// Opens the pending-jobs page, which LoginConfig protects with AUTHORITY_PRINT.
		return "/gespage/pending_jobs.xoa";
	}

	@Override
	public LUIStatusType getStatus() {
		return LUIStatusType.ENABLED;
	}

	/**
	 * Package-private prefix joined directly to the file name, so it must keep its trailing slash;
	 * the pressed image becomes "/gespage/WebContent/images/print_release_pressed_android.gif".
	 */
	String sPathToImages = "/gespage/WebContent/images/";

}
