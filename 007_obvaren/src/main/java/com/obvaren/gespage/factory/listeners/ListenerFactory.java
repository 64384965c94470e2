package com.obvaren.gespage.factory.listeners;

import com.obvaren.gespage.impl.listeners.actions.AuthenticateActionListener;
import com.obvaren.gespage.impl.listeners.actions.OkButtonActionListener;
import com.obvaren.gespage.interfaces.listeners.IAuthenticateListener;
import com.obvaren.gespage.interfaces.ui.IOkButtonScreen;

import jp.co.velralio.dsdk.panel.event.ActionListener;

/**
 * Controlador para alojar los objetos de tipo {@link ActionListener} 
 * 
 *
 */
public class ListenerFactory {

	/**
	 * Eagerly created when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static ListenerFactory instance = new ListenerFactory();
	private String className = "["
			+ getClass().getName().substring(
					getClass().getName().lastIndexOf(".") + 1) + "]";

	public static ListenerFactory getInstance() {
		return instance;
	}

	/**
	 * Constructor Privado
	 */
	private ListenerFactory() {

	}
	
	/**
	 * Permite obtener un ActionListener para el LOGIN_BUTTON
	 * @param io - IAuthenticateListener
	 * @return ActionListener
	 */
	public ActionListener getLoginActionListener(IAuthenticateListener io){
		
		// Each call builds a new listener; the string passed to the constructor is the tag that
		// tells the shared IAuthenticateListener which button fired.
		AuthenticateActionListener alistener = new AuthenticateActionListener("LOGIN_BUTTON");
		alistener.setAlistener(io);
		
		return alistener;
		
	}
	
	/**
	 * Permite obtener un ActionListener para el PASSWORD_BUTTON
	 * @param io - IAuthenticateListener
	 * @return ActionListener
	 */
	public ActionListener getPasswordActionListener(IAuthenticateListener io){
		
		// Same pattern as the login listener, tagged "PASSWORD_BUTTON"; the tag must match what
		// the receiving listener checks for.
		AuthenticateActionListener alistener = new AuthenticateActionListener("PASSWORD_BUTTON");
		alistener.setAlistener(io);
		
		return alistener;
		
	}
	
	/**
	 * Permite obtener un ActionListener para el CONNECT_BUTTON
	 * @param io - IAuthenticateListener
	 * @return ActionListener
	 */
	public ActionListener getConnectActionListener(IAuthenticateListener io){
		
		// A new instance per call, tagged "CONNECT_BUTTON", so two screens never share one
		// listener object.
		AuthenticateActionListener alistener = new AuthenticateActionListener("CONNECT_BUTTON");
		alistener.setAlistener(io);
		
		return alistener;
		
	}
	
	/**
	 * Permite obtener un ActionListener para el ADMIN_BUTTON
	 * @param io - IAuthenticateListener
	 * @return ActionListener
	 */
	public ActionListener getAdminActionListener(IAuthenticateListener io){
		
		// Tagged "ADMIN_BUTTON"; changing this string changes which branch the receiver takes.
		AuthenticateActionListener alistener = new AuthenticateActionListener("ADMIN_BUTTON");
		alistener.setAlistener(io);
		
		return alistener;
		
	}
	
	/**
	 * Permite obtener un ActionListener para el BOTÓN OK genérico para
	 * todas las pantallas
	 * @param io - IOkButtonScreen
	 * @return ActionListener
	 */
	public ActionListener getOkActionListener(IOkButtonScreen io){
		
		// Takes no tag, since one OK listener serves every screen through the IOkButtonScreen it
		// is given.
		OkButtonActionListener alistener = new OkButtonActionListener();
		alistener.setAlistener(io);
		
		return alistener;
		
	}

	/**
	 * Permite obtener un ActionListener para el PUBLIC_BUTTON
	 * @param io - IAuthenticateListener
	 * @return ActionListener
	 */
	public ActionListener getPublicActionListener(IAuthenticateListener io){
		
		// Tagged "PUBLIC_BUTTON", the same way as the other authenticate listeners.
		AuthenticateActionListener alistener = new AuthenticateActionListener("PUBLIC_BUTTON");
		alistener.setAlistener(io);
		
		return alistener;
		
	}

	
	
	
	
}
