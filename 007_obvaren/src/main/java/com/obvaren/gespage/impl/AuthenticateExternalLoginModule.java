package com.obvaren.gespage.impl;

import com.obvaren.gespage.d.a;
import com.obvaren.gespage.impl.data.CocadClientService;
import com.obvaren.gespage.impl.data.a_2;
import com.obvaren.gespage.impl.data.b_2;
import com.obvaren.gespage.impl.data.e;
import com.obvaren.gespage.manager.TimerManager;
import com.obvaren.gespage.manager.c;
import com.obvaren.gespage.manager.f;
import com.obvaren.gespage.manager.g;
import com.obvaren.gespage.manager.h;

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
import jp.co.velralio.dsdk.panel.LED$Operation;
import jp.co.velralio.dsdk.panel.LED$Type;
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
		a.a(className, "AuthenticateExternalLoginModule", "Constructor");
	}

	
	/**
	 *  {@inheritDoc}
	 */
	public void initialize(Subject subject, ExternalCallbackHandler callbackHandler, Map sharedState, Map options) {
		
		String methodName = "initialize";
		
		this.subject = subject;
		this.callbackHandler = callbackHandler;

		a.a(className, methodName, "subject - principals: " + this.subject.getPrincipals() + " cred:" + this.subject.getPublicCredentials());
		a.a(className, methodName, "callback: " + callbackHandler);
		a.a(className, methodName, "sharedState: " + sharedState);
		a.a(className, methodName, "options: " + options);
		
	}

	/**
	 *  {@inheritDoc}
	 */
	public boolean login() {

		String methodName = "login";
		
		a.c(className, methodName, "onLogin");
		
		ExternalPrincipal externalPrincipal = new ExternalPrincipal();
		// Every login gets this same fixed user id, so the principal added below never tells users
		// apart.
		externalPrincipal.setUserId("16252415");

		a_2 session = a_2.a_4();
		com.obvaren.gespage.impl.data.copies.a copies = session.a_10();
		e user = session.a_9();

		// Called before the balance checks below, so b_3 and a_8 are read only after this call has
		// run on copies.
		copies.b_5();
		
		// Logged as hasCredit only; a zero or negative balance does not by itself block any
		// permission below.
		boolean tieneSaldo = (user.a_5() > 0);
		
		boolean esSaldoLimitado = user.a_4();
		boolean puedeEscanear = copies.a_8();
		
		// Low credit means the balance is below copies.b_3(). For example, a balance of 5 against
		// 10 gives true.
		boolean supera = user.a_5() < copies.b_3();
		
		// A new Credential on every login; if no branch adds a permission, it is still attached
		// with none.
		limit = new Credential();
		
		//imprimimos en el log algunos datos útiles
		a.a(className, methodName, "hasCredit: " + tieneSaldo);
		a.a(className, methodName, "isLimited: " + esSaldoLimitado);
		a.a(className, methodName, "lowCredit: " + supera);
		//Define los permisos en caso de que el saldo no sea bajo
		//o de que el saldo no esté limitado.
		if (!supera || !esSaldoLimitado) {

			if(user.j()){
				
				// k() decides between full copy and monochrome only; DocServerPermission below is
				// granted in both cases.
				if (user.k()) {
					
					
					a.c(className, methodName, "CopyPermission - Full");
					
					limit.addFunctionPermissions(new CopyPermission());
				} else {
					
					a.c(className, methodName, "CopyPermission - MONOCHRO_COPY");
					
					limit.addFunctionPermissions(new CopyPermission("MONOCHRO_COPY"));
				}
				a.c(className, methodName, "DocServerPermission");
				limit.addFunctionPermissions(new DocServerPermission());
			}
		
			//En caso de que el usuario tenga acceso al fax.
			if(user.h_3()){
				
				a.c(className, methodName, "FaxPermission");
				limit.addFunctionPermissions(new FaxPermission());
				
			}


			// En caso de que se lo permita la configuración
			if (user.i()) {
				a.c(className, methodName, "ScanPermission");
				limit.addFunctionPermissions(new ScanPermission());
			}

		} 
		
		//En caso de que esté superado su crédito permite utilizar la funcionalidad
		//de scan siempre y cuando el administrador lo permita
		else if (puedeEscanear){
			
			if (user.i()) {
				a.c(className, methodName, "ScanPermission");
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
		a_2 session = a_2.a_4();
		CocadClientService cliente = session.a_5();
		b_2 connector = session.a_6();
		
		a.c(className, methodName, "onLogOut");

		/*
		 * NOTA: Se realiza un cierre de sesión de copia, salvo en el
		 * modo "printer".
		 */
		if (!"printer".equals(connector.q_2())) {

			// Manda petición para cierre de sesión
			String endCopySessionResult = cliente.endCopySession();

			// Si el cierre de sesión no fue correcto
			if (!"200".equals(endCopySessionResult)) {

				// se loguea el error ocasionado.
				a.b(className, methodName,
						"error while closing session: "
								+ endCopySessionResult);
			}

		}

		// The session is reset after endCopySession, because the client and connector were already
		// taken from it above.
		session.a_12();

		//elimina el hilo para los tiempos.
		TimerManager.getInstance().stopTimerByEventObject(
				"LogoutEvent");

		f.a().a(LED$Type.START, LED$Operation.OFF);
		
		c.a().a_6();
		g.a().c(false);
		h.a().a("AuthenticateScreen");
		
		if(connector.i_2()){
			
			// Visibility is requested only when connector.i_2() holds; ownership failures are
			// logged and logout still returns true.
			try {
				SysEventManager.getInstance().requestVisibleXlet(connector.e());
			} catch (GetOwnerShipException ex) {
				a.b(className, methodName, "GetOwnerShipException: " + ex.getMessage());
			} catch (GetOwnerShipResultException ex) {
				a.b(className, methodName, "GetOwnerShipResultException: " + ex.getMessage());
			}
			
		}

		return true;
	}
}
