package com.obvaren.license;

import com.obvaren.license.enumeration.GpeAuthorship;
import com.obvaren.license.enumeration.SystemType;
import com.obvaren.license.linux.LinuxLicense;
import com.obvaren.license.util.ServerLogger;
import com.obvaren.license.win32.WinLicense;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Gestionnaire de licences.
 * 
 */
public class LicenseManager {

	/**
	 * Numéro de version de GpeLicence.
	 */
	public static final String VERSION = "8.2.6";

	// SystemConfigFile - Read properties from property file
	private SystemConfigFile systemConfig = new SystemConfigFile();
	/**
	 * Auteur de la version.
	 */
	protected GpeAuthorship author = GpeAuthorship.Obvaren;
	
	
    /**
     * Registry key.
     */
    public static final String REG_KEY_SECRET = "CF3+cigJXgtIMTOuLEdeXa9rARkIPfWuiigWGwAPGj3=";
    
    /**
     * Registry key name.
     */
    public static final String REG_KEY_GESPAGE = "SOFTWARE\\Obvaren\\Gespage";

    /**
	 * Constructeur.
	 */
	public LicenseManager() {
		this.initLicense();
	}
	
	/**
	 * Instantie la classe selon le type d'OS.
	 */
    private void initLicense(){
    	// On an unsupported OS no case matches and license stays null, so checkServerLicense and
    	// refreshMode need a Windows or Linux host.
    	switch (SystemType.getCurrentType()) {
    		case LINUX:
    			this.license = new LinuxLicense(this.getPublicKeyPath(this.author), LicenseManager.APP_TYPE_GESPAGE, LicenseManager.VERSION, LicenseManager.INSTALL_DAYS);
    			break;
    			
    		case WINDOWS:
    			// The registry secret is decoded through stringCodec before it is handed to
    			// WinLicense.
    			this.license = new WinLicense("SOFTWARE\\Obvaren\\Gespage", LicenseManager.stringCodec(LicenseManager.REG_KEY_SECRET, false), LicenseManager.pass, this.getPublicKeyPath(this.author), LicenseManager.APP_TYPE_GESPAGE, LicenseManager.VERSION, LicenseManager.INSTALL_DAYS);
    			break;
    			
    		default:
    			break;
    	}
    }
    
    /**
	 * Constructeur.
	 * 
	 * @param author Auteur du produit
	 */
	public LicenseManager(GpeAuthorship author) {
		// The author must be set before initLicense, because the public key path is built from it.
		this.author = author;
		
		this.initLicense();
	}

	/**
	 * Clé permettant de retrouver la valeur de licId dans la base de registre.
	 */
	public static final byte[] pass = { 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Identifiant du produit (Gespage = 3).
	 */
	public static final Integer APP_TYPE_GESPAGE = 3;
	/**
	 * Délai de grâce, en jours, après le premier lancement du produit.
	 */
	public static final Integer INSTALL_DAYS = 60;
	
	/**
	 * Clé d'encodage.
	 */
    protected static final byte[] keyValues1 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Clé d'encodage.
     */
    protected static final byte[] keyValues2 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    public static String stringCodec(String val, boolean cod) {
        String s = "";
        try {
            // Two 8-byte arrays joined give the 16-byte key, the size AES-128 needs.
            byte[] b1 = ArrayUtils.addAll(keyValues1, keyValues2);

            SecretKeySpec k = new SecretKeySpec(b1, "AES");
            Cipher c = Cipher.getInstance("AES");
            // Mode 1 is Cipher.ENCRYPT_MODE (text to Base64); mode 2 is Cipher.DECRYPT_MODE
            // (Base64 to text).
            if (cod) {
                c.init(1, k);
                s = DatatypeConverter.printBase64Binary(c.doFinal(val.getBytes()));
            } else {
                c.init(2, k);
                byte[] b = c.doFinal(DatatypeConverter.parseBase64Binary(val));
                // Decoding uses the platform default charset, as the encoding does, so both sides
                // must run with the same one.
                s = new String(b);
            }
        } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException ex) {
            // On any cipher failure the error is logged and the empty string is returned, never an
            // exception.
            String message = MessageFormat.format("[!EXCEPTION!] [{0}]", LicenseManager.class.getSimpleName());
            ServerLogger.getInstance().getLogger().log(Level.SEVERE, message, ex);
        }
        return s;
    }
	
	/**
	 * Assigne l'auteur par défaut si aucun n'est défini.
	 */
	protected void setDefaultAuthor() {
		if(this.author == null) {
			this.author = GpeAuthorship.Obvaren;
		}
	}
	
	/**
	 * Gestionnaire des mécanismes de licences.
	 */
	protected License license = null;
	
	/**
	 * Mode du produit.
	 */
	protected LicMode mode = LicMode.LIMITED;
	/**
	 * Fin découverte.
	 */
	protected Date end_date = new Date(0);
	/**
	 * Nombre de devices.
	 */
	protected Integer nb_devices = 0;
	protected LicDemoCause limited_cause = LicDemoCause.NO_REGISTRATION_KEY;


    private String getPublicKeyPath(GpeAuthorship authorship) {
        if (authorship == null) {
            ServerLogger.getInstance().getLogger().log(Level.SEVERE, "authorship inconnu");
            return null;
        }

		if(this.systemConfig.getServerPath() == null) {
			ServerLogger.getInstance().getLogger().log(Level.SEVERE, "systemConf.getServerPath() is null.");
		}

        // Example: server path "/opt/Gespage/GespageCore/server" and author Obvaren give
        // "/opt/Gespage/GespageCore/server/obvaren_pub.der". A null server path is only logged,
        // and the concatenation then starts with "null".
        return this.systemConfig.getServerPath() + File.separator + authorship.name().toLowerCase() + "_pub.der";
    }

    /**
     * Vérifie la clé d'enregistrement et passe en mode démo, demo equip, ou licencé exécutif.
     * Note: l'id de licence et le nombre de devices sont des membres de l'instance en écriture
     *
     * @param value nombre de devices installés
     * @return true si le mode a changé, false sinon
     */
    public boolean checkServerLicense(int value) {
        // The server id is refreshed first, so both reads below use the current id.
        this.license.refreshServerId();
        
        /* Lecture des éléments de licences */
        // Licence
        try {
            // Read failures are ignored here (the exception has already logged itself), and the
            // mode is then computed from whatever state the license holds.
            this.license.readLicenseReg();
        } catch (LicenseException ex) {
        }
        
        // Installation
        try {
            this.license.readLicenseInstall();
        } catch (LicenseException ex) {
        }

        return this.refreshMode(value);
    }
    
    /**
     * Met à jour le mode : licensed, demo ou limite 
     * 
     * @param nbDevices nombre de devices installés
     * @return true si le mode a changé, false sinon
     */
    public boolean refreshMode(final int nbDevices) {
        boolean moddeChanged = false;
        
        // Update info du logiciel (mode, date de fin, nombre de devices)
        LicMode old_mode = this.mode;

        this.mode = this.license.computeMode(nbDevices);
        this.end_date = this.license.computeEndDate();
        this.nb_devices = this.license.computeDevices();

        // limited_cause is set only in LIMITED mode; in every other mode it is null.
        if(this.mode == LicMode.LIMITED) {
            this.limited_cause = this.license.computeDemoCause(nbDevices);
        }else {
            this.limited_cause = null;
        }

        // The mode is compared with the one before this call; the first call compares against the
        // initial LIMITED.
        if (!this.mode.equals(old_mode)) {
            moddeChanged = true;
        }

        return moddeChanged;
    }
    
	public License getLicense() {
		return this.license;
	}

	/**
	 * @return the mode
	 */
	public LicMode getMode() {
		return this.mode;
	}

	/**
	 * @return the end_date
	 */
	public Date getEnd_date() {
		return this.end_date;
	}

	/**
	 * @return the nb_devices
	 */
	public Integer getNb_devices() {
		return this.nb_devices;
	}

	/**
	 * @param nb_devices the nb_devices to set
	 */
	public void setNb_devices(Integer nb_devices) {
		this.nb_devices = nb_devices;
	}

	/**
	 * @return the limited_cause
	 */
	public LicDemoCause getLimited_cause() {
		return this.limited_cause;
	}

	/**
	 * @return the author
	 */
	public GpeAuthorship getAuthor() {
		return this.author;
	}

	/**
	 * @param author the author to set
	 */
	public void setAuthor(GpeAuthorship author) {
		this.author = author;
	}
    
    
}
