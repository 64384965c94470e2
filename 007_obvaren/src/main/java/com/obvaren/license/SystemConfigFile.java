package com.obvaren.license;

import com.obvaren.license.enumeration.SystemType;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Propriété de la configuration système.
 * 
 */
public class SystemConfigFile {

    /**
	 * Propriété du path de Printwatcher.
	 */
	private static final String PRINTWATCHER_PATH_PROPERTY = "printwatcher.path";
	/**
	 * Propriété du path de Gespage.
	 */
	private static final String GESPAGE_PATH_PROPERTY = "gf.gespage.path";
	/**
	 * Chemin relatif du dossier de Gespage.
	 */
	private static final String GESPAGE_CORE_PATH = "Gespage" + File.separator + "GespageCore";
	/**
	 * Propriétés du fichier system.properties.
	 */
	private Properties properties;
	/**
	 * Type du système d'exploitation.
	 */
	private SystemType systemType;

    /**
     * Constructeur.
     */
    public SystemConfigFile() {
		// Any failure is swallowed, including a missing file. The properties then stay empty, and
		// the getters fall back to their defaults.
		try {
			this.systemType = SystemType.getCurrentType();
			this.properties = new Properties();

			// Récupère le chemin du fichier system.properties
			String fullPath = System.getProperty("com.obvaren.gespage.config.sysprops");

			// Si la propriété n'est pas définie, chemin par défaut selon l'OS
			if (fullPath == null) {
				String rootPath = "";

				// Every non-Linux system, unsupported ones included, takes the Windows layout.
				// Example on Linux: "/etc/Gespage/GespageCore/system.properties".
				if (this.systemType == SystemType.LINUX) {
					rootPath = "/etc";
				} else {
					rootPath = System.getenv("ALLUSERSPROFILE");
				}

				fullPath = rootPath + File.separator + SystemConfigFile.GESPAGE_CORE_PATH + File.separator + "system.properties";
			}

			// Lis les propriétés système
			FileInputStream fin = new FileInputStream(fullPath);
			this.properties.load(fin);
			fin.close();
		} catch (Exception ex) {
        }
	}

	/**
	 * Récupère le path de Printwatcher.
	 *
	 * @return Le chemin de Printwatcher.
	 */
	public String getPrintwatcherPath() {
		String defaultPath = "";

		// The default is used only when the property is absent. Example on Linux:
		// "/opt/Gespage/GespageCore".
		if (this.systemType.equals(SystemType.LINUX)) {
			defaultPath = "/opt";
		} else {
			defaultPath = System.getenv("PROGRAMFILES");
		}

		defaultPath = defaultPath + File.separator + SystemConfigFile.GESPAGE_CORE_PATH;
		return this.properties.getProperty(SystemConfigFile.PRINTWATCHER_PATH_PROPERTY, defaultPath);
	}

	/**
	 * Récupère le path de Gespage.
	 *
	 * @return Le chemin de Gespage.
	 */
	public String getServerPath() {
		String defaultPath = "";

		if (this.systemType.equals(SystemType.LINUX)) {
			defaultPath = "/opt";
		} else {
			defaultPath = System.getenv("PROGRAMFILES");
		}

		// Example on Linux: "/opt/Gespage/GespageCore/server".
		defaultPath = defaultPath + File.separator + SystemConfigFile.GESPAGE_CORE_PATH + File.separator + "server";
		return this.properties.getProperty(SystemConfigFile.GESPAGE_PATH_PROPERTY, defaultPath);
	}
    
}
