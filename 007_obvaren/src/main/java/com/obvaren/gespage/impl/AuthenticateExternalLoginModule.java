package com.obvaren.gespage.impl;

import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.impl.data.CocadClientService;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.DevicesParams;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.manager.TimerManager;
import com.obvaren.gespage.manager.DisplayManager;
import com.obvaren.gespage.manager.LedManager;
import com.obvaren.gespage.manager.LoginManager;
import com.obvaren.gespage.manager.ScreenManager;

import java.util.Map;

import jp.co.velralio.dsdk.auth.CopyPermission;
import jp.co.velralio.dsdk.auth.Credential;
import jp.co.velralio.dsdk.auth.DocServerPermission;
import jp.co.velralio.dsdk.auth.FaxPermission;
import jp.co.velralio.dsdk.auth.ScanPermission;
import jp.co.velralio.dsdk.auth.Subject;
import jp.co.velralio.dsdk.auth.external.ExternalCallbackHandler;
import jp.co.velralio.dsdk.auth.external.ExternalLoginModule;
import jp.co.velralio.dsdk.auth.external.ExternalPrincipal;
import jp.co.velralio.dsdk.panel.LED;
import jp.co.velralio.dsdk.system.GetOwnerShipException;
import jp.co.velralio.dsdk.system.GetOwnerShipResultException;
import jp.co.velralio.dsdk.system.SysEventManager;

/**
 * Implementación de la clase que define un modulo de autenticación externo
 * capaz de aceptar el id del usuario e informar a la máquina (asignando los respectivos permisos)
 * los permisos para poder hacer uso de cada una de las aplicaciones.
 *
 */
public class AuthenticateExternalLoginModule implements ExternalLoginModule {

	private Subject subject;
	private Credential limit = null;
	private ExternalCallbackHandler callbackHandler;
	private String className = "["
			+ getClass().getName().substring(
					getClass().getName().lastIndexOf(".") + 1) + "]";

	/**
	 * Constructor
	 */
	public AuthenticateExternalLoginModule() {
		Logs.debug(className, "AuthenticateExternalLoginModule", "Constructor");
	}

	
	/**
	 *  {@inheritDoc}
	 */
	public void initialize(Subject subject, ExternalCallbackHandler callbackHandler, Map sharedState, Map options) {
		
		String methodName = "initialize";
		
		this.subject = subject;
		this.callbackHandler = callbackHandler;

		Logs.debug(className, methodName, "subject - principals: " + this.subject.getPrincipals() + " cred:" + this.subject.getPublicCredentials());
		Logs.debug(className, methodName, "callback: " + callbackHandler);
		Logs.debug(className, methodName, "sharedState: " + sharedState);
		Logs.debug(className, methodName, "options: " + options);
		
	}

	/**
	 *  {@inheritDoc}
	 */
	public boolean login() {

		String methodName = "login";
		
		Logs.info(className, methodName, "onLogin");
		
		ExternalPrincipal externalPrincipal = new ExternalPrincipal();
		// Every login gets this same fixed user id, so the principal added below never tells users
		// apart.
		externalPrincipal.setUserId("16252415");

		DataAccessCenter session = DataAccessCenter.getInstance();
		com.obvaren.gespage.impl.data.copies.Copy copies = session.getCopy();
		GpUser user = session.getGpUser();

		// Called before the balance checks below, so getMinCopyUnitPrice and isFreeScan are read only after this call has
		// run on copies.
		copies.setAccess();
		
		// Logged as hasCredit only; a zero or negative balance does not by itself block any
		// permission below.
		boolean tieneSaldo = (user.getUserCredit() > 0);
		
		boolean esSaldoLimitado = user.isLimited();
		boolean puedeEscanear = copies.isFreeScan();
		
		// Low credit means the balance is below copies.getMinCopyUnitPrice(). For example, a balance of 5 against
		// 10 gives true.
		boolean supera = user.getUserCredit() < copies.getMinCopyUnitPrice();
		
		// A new Credential on every login; if no branch adds a permission, it is still attached
		// with none.
		limit = new Credential();
		
		//imprimimos en el log algunos datos útiles
		Logs.debug(className, methodName, "hasCredit: " + tieneSaldo);
		Logs.debug(className, methodName, "isLimited: " + esSaldoLimitado);
		Logs.debug(className, methodName, "lowCredit: " + supera);
		//Define los permisos en caso de que el saldo no sea bajo
		//o de que el saldo no esté limitado.
		if (!supera || !esSaldoLimitado) {

			if(user.isAccessCopy()){
				
				// isAccessCopyColor() decides between full copy and monochrome only; DocServerPermission below is
				// granted in both cases.
				if (user.isAccessCopyColor()) {
					
					
					Logs.info(className, methodName, "CopyPermission - Full");
					
					limit.addFunctionPermissions(new CopyPermission());
				} else {
					
					Logs.info(className, methodName, "CopyPermission - MONOCHRO_COPY");
					
					limit.addFunctionPermissions(new CopyPermission("MONOCHRO_COPY"));
				}
				Logs.info(className, methodName, "DocServerPermission");
				limit.addFunctionPermissions(new DocServerPermission());
			}
		
			//En caso de que el usuario tenga acceso al fax.
			if(user.isAccessFax()){
				
				Logs.info(className, methodName, "FaxPermission");
				limit.addFunctionPermissions(new FaxPermission());
				
			}


			// En caso de que se lo permita la configuración
			if (user.isAccessScan()) {
				Logs.info(className, methodName, "ScanPermission");
				limit.addFunctionPermissions(new ScanPermission());
			}

		} 
		
		//En caso de que esté superado su crédito permite utilizar la funcionalidad
		//de scan siempre y cuando el administrador lo permita
		else if (puedeEscanear){
			
			if (user.isAccessScan()) {
				Logs.info(className, methodName, "ScanPermission");
				limit.addFunctionPermissions(new ScanPermission());
			}
			
		}
		
	       // agregar principal
		this.subject.getPrincipals().add(externalPrincipal);
		// The permissions take effect through the subject's public credentials. login always
		// returns true, so it never rejects a user.
		this.subject.getPublicCredentials().add(limit);

		return true;
		
	}

	/**
	 *  {@inheritDoc}
	 */
	public boolean commit() {
		
		return true;
	}

	/**
	 *  {@inheritDoc}
	 */
	public boolean abort() {
		
		// Always reports the abort as not handled.
		return false;
	}

	/**
	 *  {@inheritDoc}
	 */
	public boolean logout() {
		
		String methodName = "logout";
		DataAccessCenter session = DataAccessCenter.getInstance();
		CocadClientService cliente = session.getCocadClientService();
		DevicesParams connector = session.getDeviceParams();
		
		Logs.info(className, methodName, "onLogOut");

		/*
		 * NOTA: Se realiza un cierre de sesión de copia, salvo en el
		 * modo "printer".
		 */
		if (!"printer".equals(connector.getMode())) {

			// Manda petición para cierre de sesión
			String endCopySessionResult = cliente.endCopySession();

			// Si el cierre de sesión no fue correcto
			if (!"200".equals(endCopySessionResult)) {

				// se loguea el error ocasionado.
				Logs.error(className, methodName,
						"error while closing session: "
								+ endCopySessionResult);
			}

		}

		// The session is reset after endCopySession, because the client and connector were already
		// taken from it above.
		session.clean();

		//elimina el hilo para los tiempos.
		TimerManager.getInstance().stopTimerByEventObject(
				"LogoutEvent");

		LedManager.getInstance().setLed(LED.Type.START, LED.Operation.OFF);
		
		DisplayManager.getInstance().reset();
		LoginManager.getInstance().setLogged(false);
		ScreenManager.getInstance().show("AuthenticateScreen");
		
		if(connector.isIsDevicePaused()){
			
			// Visibility is requested only when connector.isIsDevicePaused() holds; ownership failures are
			// logged and logout still returns true.
			try {
				SysEventManager.getInstance().requestVisibleXlet(connector.getXletId());
			} catch (GetOwnerShipException ex) {
				Logs.error(className, methodName, "GetOwnerShipException: " + ex.getMessage());
			} catch (GetOwnerShipResultException ex) {
				Logs.error(className, methodName, "GetOwnerShipResultException: " + ex.getMessage());
			}
			
		}

		return true;
	}
}
