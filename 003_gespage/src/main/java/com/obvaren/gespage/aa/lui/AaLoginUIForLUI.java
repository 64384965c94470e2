/*
 * Describes the local-UI login front end to the framework: fixed login and access-denied page
 * paths, the shared NAME, and the token class it accepts. The authentication filter and screen
 * property are injected through setters and only held here. getDesignedUITheme reads the theme
 * from the injected screen property, so setScreenProperty must run before it.
 */
package com.obvaren.gespage.aa.lui;

import javax.servlet.Filter;

import net.xoaframework.aa.AaLoginUI_01;
import net.xoaframework.aa.AaManager;
import net.xoaframework.types.UITheme;
import net.xoaframework.ui.local.definition.templatemanager.screenproperty.ScreenProperty;

import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

public class AaLoginUIForLUI implements  AaLoginUI_01 {

	public final String accessDeniedPage ="/framework/accessDenied.xoa" ;
	public final String loginPage = "/gespage/login.xoa";
	private Filter authenticationProcessingFilter;
	
	public static final String NAME = "Gespage";
	
	
	/*-------------------------------------------------*
	 * Methods designed by "AaLoginUI" interface definition.   
	 * 
	 *-------------------------------------------------*/
	
	public AaManager.AaUI getAaUI() {
		// Same UI kind as LoginConfig's default loginPageType, so both objects point at the local
		// UI.
		return AaManager.AaUI.LUI;
	}

	@Override
	public String getAccessDeniedPage() {
		return accessDeniedPage;
	}

	@Override
	public String getLoginPage() {
		return loginPage;
	}

	public Filter getAuthenticationProcessingFilter() {
		return authenticationProcessingFilter;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		boolean bRet = false;
		// Compares classes with ==, so only UsernamePasswordAuthenticationToken itself matches and
		// a subclass gives false; GpAaAuthenticationProvider.supports uses isAssignableFrom and
		// accepts subclasses.
		if (authentication == UsernamePasswordAuthenticationToken.class) {
			bRet = true;
		} else {
			bRet = false;
		}
		return bRet;
	}

	public void setAuthenticationProcessingFilter(
			Filter authenticationProcessingFilter) {
		this.authenticationProcessingFilter = authenticationProcessingFilter;
	}

	/*-------------------------------------------------*
	 * Screen property accessors.  
	 * 
	 *-------------------------------------------------*/

	private ScreenProperty screenProperty;

	public ScreenProperty getScreenProperty() {
		return screenProperty;
	}

	public void setScreenProperty(ScreenProperty screenProperty) {
		this.screenProperty = screenProperty;
	}

	public UITheme getDesignedUITheme() {
		
		// Throws NullPointerException when no screen property has been injected.
		final UITheme uiTheme = screenProperty.getScreenCharacteristics().uiTheme;
		
		return uiTheme;
	}

}
