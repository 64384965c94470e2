package com.obvaren.gespage.manager;

import com.obvaren.gespage.accounting.GpCopySession;
import com.obvaren.gespage.container.DevicesParams;
import com.obvaren.gespage.container.GpUser;
import com.obvaren.gespage.ws.cocad.CocadClientService;

/**
 * Permet d'accéder sans danger aux données de l'application.
 */
public class DataAccessCenter {
	/** Instance. */
	private static DataAccessCenter instance = new DataAccessCenter();
	
	/** Client de connexion au serveur cocad. */
	private final CocadClientService	 	cocadClientService = new CocadClientService();
	/** Les parametres de configuration du terminaux Samsung. */
	private final DevicesParams 			deviceParams = new DevicesParams();	
	/** L'utilisateur courant (Samsung + Cocad). */
	private final GpUser 					gpUser = new GpUser();
	/** Session de copie gespage. */
	private final GpCopySession 			gpCopySession = new GpCopySession();
	/** Manager de l'activité de gestion du code de facturation. */
	private final BillingCodeManager 		billingCodeManager = new BillingCodeManager(); 
	/** Manager de l'activité de gestion des taches d'impression. */
	private final JobManager 				jobManager = new JobManager();

	/**
	 * Constructeur privé.
	 */
	private DataAccessCenter() {}
	
	/**
	 * Retourne l'instance de l'objet.
	 * @return l'instance de l'objet.
	 */
	public static DataAccessCenter getInstance() {
		return instance;
	}
	
	/**
	 * Retourne l'objet de connexion au serveur cocad.
	 * @return l'objet de connexion au serveur cocad.
	 */
	public CocadClientService getCocadClientService() {
		return cocadClientService;
	}
	
	/**
	 * Retourne les parametres du terminaux.
	 * @return les parametres du terminaux.
	 */
	public DevicesParams getDeviceParams() {
		return deviceParams;
	}
	
	/**
	 * Retourne les parametres de l'utilisateur courant.
	 * @return les parametres de l'utilisateur courant.
	 */
	public GpUser getGpUser() {
		return gpUser;
	}
	
	/**
	 * Retourne l'objet de gestion de session de copie.
	 * @return l'objet de gestion de session de copie.
	 */
	public GpCopySession getGpCopySession() {
		return gpCopySession;
	}
	
	/**
	 * Retourne l'objet de gestion de code de facturation.
	 * @return l'objet de gestion de code de facturation.
	 */
	public BillingCodeManager getBillingCodeManager(){
		return billingCodeManager;
	}
	
	/**
	 * Retourne l'objer de gestion des taches d'impressions.
	 * @return l'objer de gestion des taches d'impressions.
	 */
	public JobManager getJobManager(){
		return jobManager;
	}
	
	/**
	 * Permet de nettoyer les données.
	 */
	public void cleanAll() {
		deviceParams.clean();
		gpUser.init();
	}

}
