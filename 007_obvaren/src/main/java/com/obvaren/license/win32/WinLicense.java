/*
 * Implements the license checks on Windows by storing and reading license keys as string values
 * under the local machine registry root. The constructor resolves the server id, preferring an id
 * carried by a remote token that is less than 30 days old. The read methods then load the
 * registration and install objects, and the compute methods derive mode, demo cause, end date and
 * device count from whichever object is loaded, checking the registration first. Every write goes
 * through writeRegistryValue, which strips control characters and creates missing keys before
 * setting the value.
 */
package com.obvaren.license.win32;

import com.obvaren.license.EncodingUtils;
import com.obvaren.license.LicDemoCause;
import com.obvaren.license.LicInstall;
import com.obvaren.license.LicMode;
import com.obvaren.license.LicReg;
import com.obvaren.license.LicRegDevices;
import com.obvaren.license.License;
import com.obvaren.license.LicenseException;
import com.obvaren.license.enumeration.GpeLicExtType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jnacontrib.win32.Registry;
import jnacontrib.win32.Registry.REGISTRY_ROOT_KEY;

public class WinLicense extends License {
	// key to be used to store serial in windows
	// registry
	public final static String RGY_KEY_INSTALL = "DM+y3xGCZWrJiUrZBxEjgA==";
	/**
	 * Each of these names is passed through EncodingUtils.stringCodec(..., false) before it
	 * reaches the registry and is never used as written.
	 */
	public final static String RGY_KEY_REG = "gY+rIZ0TUtCBC6zdiyj3oQ==";
	private final static String RGY_KEY_REMOTE_VALUE = "JcPvAYWJjr9pNAoth+Syig==";
	private final static String RGY_KEY_REMOTE_TOKEN = "43OI/PGCQgV/OTCN0CyIsQ==";
	private final static String RGY_KEY_REMOTE_TIME = "OmjRtADFUQUbBzcIa7KofQ==";

	/**
	 * Device count that computeDevices reports when only an install key is loaded.
	 */
	public final static int DEVICES_ILLIMITED = 99999;

	String regKeyPath = "";
	String installKeyPath = "";
	/**
	 * The constructor combines this array with its own key argument through
	 * EncodingUtils.xorByteArrays, and LicInstall uses the result to encode and decode install
	 * keys.
	 */
	byte[] xorKey = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	String licenseSecret = "";
	/**
	 * Null until readLicenseInstall or generateLicenseInstallKey succeeds, and reset to null at
	 * the start of each read.
	 */
	LicInstall licInstall = null;

	String serverId;
	String serverHostname;
	Integer regVersion;
	String installVersion;
	Integer trialDays;
	
	// true when the server id is taken from a recent remote install token
	Boolean remote = false;

	public WinLicense(String regKeyPath, String installKeyPath, byte[] xorKey,
					  String licenseSecret, Integer regVersion,
					  String installVersion, Integer trialDays) {

		this.regKeyPath = regKeyPath;
		this.installKeyPath = installKeyPath;
		this.xorKey = EncodingUtils.xorByteArrays(this.xorKey, xorKey);
		this.licenseSecret = licenseSecret;
		// Needs installKeyPath, which is assigned above, because resolveServerId reads the remote
		// token values from that path.
		serverId = resolveServerId();
		serverHostname = WinServerID.retrieveHostname();
		this.regVersion = regVersion;
		this.installVersion = installVersion;
		this.trialDays = trialDays;

	}

	public static String generateID() {
		return WinServerID.generateID();
	}

	@Override
	public void refreshServerId() {
		serverId = resolveServerId();
	}

	@Override
	public LicMode computeMode(int dev) {
		Calendar gc = Calendar.getInstance();
		LicMode mode;
		if (lic_reg != null) {
			mode = lic_reg.getMode(serverId, gc.getTime(), regVersion, dev);
		} else {
			if (licInstall != null) {
				mode = licInstall.getMode(serverId, gc.getTime(),
						installVersion, trialDays);
			} else
				mode = LicMode.LIMITED;
		}
		return mode;
	}

	@Override
	public LicDemoCause computeDemoCause(int dev) {
		LicDemoCause dc;
		if (lic_reg == null) {
			dc = LicDemoCause.NO_REGISTRATION_KEY;
		} else if (licInstall == null || !licInstall.isValid(serverId, installVersion)) {
			dc = LicDemoCause.INVALID_INSTALL;
		} else {
			if (lic_reg.getDevices() < dev) {
				dc = LicDemoCause.TOO_MUCH_DEVICES;
			} else {
				Calendar gc = Calendar.getInstance();
				if (lic_reg.getType() == 3
						&& lic_reg.getMaintenance().before(gc.getTime())) {
					dc = LicDemoCause.RENTAL_EXPIRED;
				} else {
					dc = LicDemoCause.INVALID_REGISTRATION_KEY;
				}
			}
		}
		return dc;
	}

	@Override
	public Date computeEndDate() {
		Date ed = new Date(0);
		if (lic_reg != null) {
			ed = lic_reg.getMaintenance();
		} else if (licInstall != null
				&& licInstall.getFirst_install().before(new Date())) {
			ed = EncodingUtils.deltaDate(licInstall.getFirst_install(),
					trialDays.longValue());
		}
		return ed;
	}

	@Override
	public Integer computeDevices() {
		Integer ed = 0;
		if (lic_reg != null) {
			ed = lic_reg.getDevices();
		} else if (licInstall != null) {
			ed = DEVICES_ILLIMITED;
		}
		return ed;
	}

	@Override
	public void readLicenseInstall() throws LicenseException {
		licInstall = null;
		try {
			// install key in registry
			String key = Registry.getStringValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE,
					installKeyPath, EncodingUtils.stringCodec(RGY_KEY_INSTALL, false));

			if (key == null) {
				throw new LicenseException("No install license registered.");
			}

			licInstall = new LicInstall(key, xorKey);
		} catch (UnsupportedEncodingException e) {
			throw new LicenseException("Error while reading registry for install license", e);
		}
	}

	@Override
	public String readStrLicenseInstall() throws LicenseException {
		String key = "";
		try {
			key = Registry.getStringValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE,
					installKeyPath, EncodingUtils.stringCodec(RGY_KEY_INSTALL, false));

			if (key == null) {
				key = "";
			}
		} catch (UnsupportedEncodingException e) {
			throw new LicenseException("Error while reading registry for install license", e);
		}
		return key;
	}

	@Override
	public void readLicenseReg() throws LicenseException {
		lic_reg = null;
		try {
			String key = Registry.getStringValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE,
					regKeyPath, EncodingUtils.stringCodec(RGY_KEY_REG, false));
			if (key == null) {
				throw new LicenseException("No registration license registered.");
			}
			lic_reg = new LicReg();
			lic_reg.decodeKey(key, licenseSecret);
		} catch (UnsupportedEncodingException e) {
			throw new LicenseException("Error while reading registry for registered license", e);
		}
	}

	@Override
	public String readStrLicenseReg() throws LicenseException {
		String key = "";
		try {
			key = Registry.getStringValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE,
					regKeyPath, EncodingUtils.stringCodec(RGY_KEY_REG, false));
			if (key == null) {
				key = "";
			}
		} catch (UnsupportedEncodingException e) {
			throw new LicenseException("Error while reading registry for registered license", e);
		}
		return key;
	}

	@Override
	public void generateLicenseInstallKey(Date activationDate) throws LicenseException {
		licInstall = new LicInstall(installVersion, activationDate,
				serverId, xorKey);
		String install = licInstall.encodeKey();

		// install key in registry
		writeRegistryValue(installKeyPath, EncodingUtils.stringCodec(
				RGY_KEY_INSTALL, false), install);
	}

	@Override
	public void generateRemoteInstallKey(String serialkey, String machine)
			throws LicenseException {
		String id = generateID();
		String sk = serialkey;
		String token = EncodingUtils.stringCodec(id + sk, true);
		String prev_token;
		try {
			prev_token = Registry.getStringValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE,
					installKeyPath, EncodingUtils.stringCodec(
					RGY_KEY_REMOTE_TOKEN, false));
			if (prev_token == null) {
				prev_token = "";
			}
		} catch (UnsupportedEncodingException e) {
			throw new LicenseException("Error while reading registry for generateRemoteInstallKey()", e);
		}
		if (!prev_token.equals(token)) {
			// remote token in registry
			writeRegistryValue(installKeyPath,
					EncodingUtils.stringCodec(RGY_KEY_REMOTE_TOKEN, false),
					token);
		}
		String prev_machine;
		try {
			prev_machine = Registry.getStringValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE,
					installKeyPath, EncodingUtils.stringCodec(
					RGY_KEY_REMOTE_VALUE, false));
			if (prev_machine == null) {
				prev_machine = "";
			}
		} catch (UnsupportedEncodingException e) {
			throw new LicenseException("Error while reading registry for generateRemoteInstallKey()", e);
		}
		if (!prev_machine.equals(machine)) {
			// remote machine in registry
			writeRegistryValue(installKeyPath, EncodingUtils.stringCodec(
					RGY_KEY_REMOTE_VALUE, false), machine);
		}

		Long ct = System.currentTimeMillis();
		String ids = ct.toString();
		String sctoken = EncodingUtils.stringCodec(id + ids, true);
		// remote current time token in registry
		writeRegistryValue(installKeyPath, EncodingUtils.stringCodec(RGY_KEY_REMOTE_TIME, false), sctoken);
	}

	@Override
	public void removeRemoteInstallKey() {

		if (Registry.valueExists(REGISTRY_ROOT_KEY.LOCAL_MACHINE, installKeyPath, EncodingUtils.stringCodec(RGY_KEY_REMOTE_TOKEN, false))) {
			Registry.deleteValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE, installKeyPath, EncodingUtils.stringCodec(RGY_KEY_REMOTE_TOKEN, false));
		}
		if (Registry.valueExists(REGISTRY_ROOT_KEY.LOCAL_MACHINE, installKeyPath, EncodingUtils.stringCodec(RGY_KEY_REMOTE_TIME, false))) {
			Registry.deleteValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE, installKeyPath, EncodingUtils.stringCodec(RGY_KEY_REMOTE_TIME, false));
		}

	}

	@Override
	public void updateLicenseInstallKeyVersion() throws LicenseException {
		if (licInstall != null) {
			licInstall.setVersion(installVersion);
			String installKey = licInstall.encodeKey();

			writeRegistryValue(installKeyPath, EncodingUtils.stringCodec(
					RGY_KEY_INSTALL, false), installKey);
		} else {
			throw new LicenseException("No install key available");
		}
	}

	@Override
	public void registerLicenseRegKey(String key) throws LicenseException {
		writeRegistryValue(regKeyPath, EncodingUtils.stringCodec(RGY_KEY_REG, false), key);
	}

	@Override
	public void registerDeviceLicenseRegKey(String rgyKey, String key) throws LicenseException {
		writeRegistryValue(regKeyPath, EncodingUtils.stringCodec(rgyKey, false), key);
	}

	@Override
	public void registerDeviceRemoteRegKey(String type, String key)
			throws LicenseException {
		GpeLicExtType extType = GpeLicExtType.valueOf(type);
		String rgyKey = LicRegDevices.getRegKeyName(extType);

		writeRegistryValue(regKeyPath, EncodingUtils.stringCodec(rgyKey, false), key);
	}

	@Override
	public void disableDeviceRemoteRegKey(String type) throws LicenseException {
		Registry.deleteValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE, installKeyPath, type);
	}

	@Override
	public String readStrLicenseExtension(String rgyKey)
			throws LicenseException {
		String key = "";
		try {
			key = Registry.getStringValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE,
					regKeyPath, EncodingUtils.stringCodec(rgyKey, false));
			if (key == null) {
				key = "";
			}
		} catch (UnsupportedEncodingException e) {
			throw new LicenseException("Error while reading registry for registered license", e);
		}
		return key;
	}

	@Override
	public Boolean isLic_installInstalled() {
		return (licInstall != null);
	}

	@Override
	public String getLic_installVersion() {
		String version = "";
		if (licInstall != null) {
			version = licInstall.getVersion();
		}
		return version;
	}

	@Override
	public Boolean isLic_regInstalled() {
		return (lic_reg != null);
	}

	@Override
	public String getServerID() {
		return serverId;
	}

	@Override
	public String getServerHostname() {
		return serverHostname;
	}

	@Override
	public Boolean isRemote() {
		return remote;
	}

	/**
	 * Removes every carriage return, tab and line feed before storing, so a key pasted across
	 * several lines is saved as one line. When the value does not exist yet, the key path is
	 * created first.
	 */
	private void writeRegistryValue(String keyPath, String keyName, String value)
			throws LicenseException {

		try {
			StringBuffer txt = new StringBuffer(value);

			for (int i = 0; i < txt.length(); i++) {
				char current = txt.charAt(i);

				if (current == '\r' || current == '\t' || current == '\n') {
					txt.deleteCharAt(i);
					// Steps back because deleteCharAt shifts the following characters left;
					// without this, a second control character right after the first would be
					// skipped. For example, "AB\r\nC" becomes "ABC".
					i--;
				}
			}

			String string = txt.toString();

			if (!Registry.valueExists(REGISTRY_ROOT_KEY.LOCAL_MACHINE, keyPath, keyName)) {
				createRegistryPath(keyPath, keyName);
			}

			Registry.setStringValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE,
					keyPath, keyName, string);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace(System.err);
			throw new LicenseException("Error while writing in registry", e);
		}
	}

	/**
	 * Walks up keyPath from the right, collecting first the value name and then each trailing
	 * segment while valueExists finds no match at the current level. It stops at the first match
	 * or when no backslash remains, then creates the collected names in reverse order. For
	 * example, with "SOFTWARE\X\Y", name "N" and no matches, it collects N, Y and X, then creates
	 * X under SOFTWARE, Y under SOFTWARE\X and N under SOFTWARE\X\Y.
	 */
	private void createRegistryPath(String keyPath, String keyName) {

		ArrayList<String> keys = new ArrayList<>();

		String currentKeyPath = keyPath;
		String currentKeyValue = keyName;

		// Trailing backslashes are trimmed so that lastIndexOf finds a real separator instead of
		// an empty last segment.
		while (currentKeyPath.endsWith("\\")) {
			currentKeyPath = currentKeyPath.substring(0, currentKeyPath.length() - 1);
		}

		while (!Registry.valueExists(REGISTRY_ROOT_KEY.LOCAL_MACHINE, currentKeyPath, currentKeyValue)) {

			keys.add(currentKeyValue);

			int pos = currentKeyPath.lastIndexOf("\\");
			if (pos != -1) {

				currentKeyValue = currentKeyPath.substring(pos + 1, currentKeyPath.length());
				currentKeyPath = currentKeyPath.substring(0, pos);

				while (currentKeyPath.endsWith("\\")) {
					currentKeyPath = currentKeyPath.substring(0, currentKeyPath.length() - 1);
				}

			} else {
				// No separator is left, so the remaining currentKeyPath becomes the root under
				// which the collected names are created.
				break;
			}

		}

		for (int i=keys.size()-1; i>=0; i--) {
			String key = keys.get(i);

			Registry.createKey(REGISTRY_ROOT_KEY.LOCAL_MACHINE, currentKeyPath, key);

			currentKeyPath += "\\" + key;
		}

	}

	/**
	 * Returns the id stored in the remote token, and sets remote to true, only when the decoded
	 * token starts with this machine's generated id and the time token is under 30 days old. Every
	 * other case, including unreadable or malformed values, returns the generated id with remote
	 * set to false.
	 */
	private String resolveServerId() {

		String id = generateID();
		String install_id = "";
		String cid;

		try {
			cid = Registry.getStringValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE,
					installKeyPath, EncodingUtils.stringCodec(
					RGY_KEY_REMOTE_TOKEN, false));
			if (cid == null) {
				cid = "";
			}
		} catch (UnsupportedEncodingException e) {
			cid = "";
		}
		if (cid.length() != 0) {
			cid = EncodingUtils.stringCodec(cid, false);

			try {
				// substring throws when the decoded token is shorter than the id, and the catch
				// treats that case as having no remote id.
				if (id.contentEquals(cid.substring(0, id.length()))) {
					install_id = cid.substring(id.length());
				}
			} catch (StringIndexOutOfBoundsException e) {
				install_id = "";
			}
		}
		if (install_id.length() != 0) {
			Long ct = System.currentTimeMillis();
			try {
				cid = Registry.getStringValue(REGISTRY_ROOT_KEY.LOCAL_MACHINE,
						installKeyPath, EncodingUtils.stringCodec(
						RGY_KEY_REMOTE_TIME, false));
				if (cid == null) {
					cid = "";
				}
			} catch (UnsupportedEncodingException e) {
				cid = "";
			}
			if (cid.length() != 0) {
				cid = EncodingUtils.stringCodec(cid, false);
				Long prev_ct = 0L;
				String prev_time;

				try {
					// Everything after the first id-length characters is taken as milliseconds. An
					// empty or non-numeric remainder leaves prev_ct at 0, so the computed age
					// equals the whole current time and the check below fails.
					prev_time = cid.substring(id.length());
				} catch (StringIndexOutOfBoundsException e) {
					prev_time = "";
				}
				if (prev_time.length() != 0) {
					try {
						prev_ct = Long.parseLong(prev_time);
					} catch (NumberFormatException e) {
						prev_ct = 0L;
					}
				}

				// the remote server id stays valid for 30 days after the last remote time token
				if ((ct - prev_ct) < (1000L * 60L * 60L * 24L * 30L)) {
					remote = true;
					return install_id;
				}

			}
		}

		remote = false;
		return id;
	}

}
