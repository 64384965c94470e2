/*
 * Keeps a machine's license state on Linux as small files: an install record tied to a generated
 * machine ID, a registration key, per-extension keys and an optional remote identity. The
 * constructor resolves the server ID first. The read methods then load files into installLicense
 * and the registration record. The compute methods derive mode, demo cause, end date and device
 * count from whichever of the two is present, preferring the registration record. The generate and
 * register methods write keys through writeLicenseFile, getFileContent is the shared reader for
 * key files, generateID fingerprints the host, and resolveServerId may swap that fingerprint for a
 * remote ID.
 */
package com.obvaren.license.linux;

import com.obvaren.license.EncodingUtils;
import com.obvaren.license.LicDemoCause;
import com.obvaren.license.LicInstall;
import com.obvaren.license.LicMode;
import com.obvaren.license.LicReg;
import com.obvaren.license.LicRegDevices;
import com.obvaren.license.License;
import com.obvaren.license.LicenseException;
import com.obvaren.license.enumeration.GpeLicExtType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LinuxLicense extends License {

    public final static String RGY_KEY_INSTALL = "1K+zVE7FUzuGwboXjzogumzcb9QWZsPPb6tYK2P9AhM=";
    public final static String RGY_KEY_REG = "GTmGQzajeW9FfYIY4RLPG/JbmhOXf81GwgHHGq20jS4Ox5nJeKyS0aXp2myTC8m+";
    public final static String RGY_KEY_ROOT = "GTmGQzajeW9FfYIY4RLPG/IAqZoWNUvWFGwtMziRNCg=";
    private final static String REMOTE_DATA_KEY = "Kz8KfQT6VcuV4ZwluTIIhqYNy9/AUdPB1fFPs/s+2SU=";
    private final static String REMOTE_TIMESTAMP_PATH = "/var/.gp/.gp_remote_ts.lic";
    private final static String REMOTE_ID_KEY = "Kz8KfQT6VcuV4ZwluTIIhqXWP5+SOECx2aNai1N8iWA=";
    /**
     * Handed to every LicInstall built here, both when decoding the stored install key and when
     * encoding a new one, so reading and writing must use the same bytes.
     */
    byte[] cipherKey = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}; // placeholder: install key cipher bytes
    LicInstall installLicense = null;
    /**
     * Passed to decodeKey whenever a registration key is read; the constructor overwrites the
     * empty default.
     */
    String owner = "";
    String serverId;
    String serverHostname;
    Integer regVersion;
    String installVersion;
    Integer installTrialDays;
    /**
     * Assigned by resolveServerId; field initialisers run before the constructor body, so the
     * value set during construction is the one that stands.
     */
    Boolean remote = false;

    /**
     * Resolving the server ID here reads the remote ID and timestamp files and runs external
     * commands through generateID, so constructing an instance touches the file system and spawns
     * processes.
     */
    public LinuxLicense(String owner, Integer regVersion, String installVersion, Integer installTrialDays) {
        this.owner = owner;
        this.serverId = this.resolveServerId();
        this.serverHostname = LinuxLicense.retrieveHostname();
        this.regVersion = regVersion;
        this.installVersion = installVersion;
        this.installTrialDays = installTrialDays;
    }

    @Override
    public void refreshServerId() {
        // Re-runs the full resolution, so remote may change too, for example from true to false
        // once the stored remote timestamp is more than 30 days old.
        this.serverId = resolveServerId();
    }

    /**
     * A loaded registration record wins over the install record, and with neither loaded the mode
     * is LIMITED. Both are checked against serverId and today's date, so a remote server ID
     * changes the outcome.
     */
    @Override
    public LicMode computeMode(final int devicesCount) {
        LicMode result;
        Calendar today = Calendar.getInstance();

        if (this.lic_reg != null) {
            result = this.lic_reg.getMode(this.serverId, today.getTime(), regVersion, devicesCount);
        } else if (installLicense != null) {
            result = this.installLicense.getMode(this.serverId, today.getTime(), installVersion, installTrialDays);
        } else {
            result = LicMode.LIMITED;
        }

        return result;
    }

    /**
     * Checks run in a fixed order: missing registration, then missing or invalid install, then
     * device count, then rental expiry. With a registration allowing 5 devices and devicesCount 7,
     * TOO_MUCH_DEVICES is returned before expiry is examined; anything left over falls back to
     * INVALID_REGISTRATION_KEY.
     */
    @Override
    public LicDemoCause computeDemoCause(final int devicesCount) {
        LicDemoCause result;

        if (this.lic_reg == null) {
            result = LicDemoCause.NO_REGISTRATION_KEY;
        } else if (installLicense == null || !installLicense.isValid(serverId, installVersion)) {
            result = LicDemoCause.INVALID_INSTALL;
        } else {
            // registration key exists but is wrong.
            if (lic_reg.getDevices() < devicesCount) {
                result = LicDemoCause.TOO_MUCH_DEVICES;
            } else {
                // get current date
                Calendar today = Calendar.getInstance();
                // type 3 is a rental license
                if ((lic_reg.getType() == 3) && (lic_reg.getMaintenance().before(today.getTime()))) {
                    result = LicDemoCause.RENTAL_EXPIRED;
                } else {
                    result = LicDemoCause.INVALID_REGISTRATION_KEY;
                }
            }
        }

        return result;
    }

    @Override
    public Date computeEndDate() {
        // Epoch zero is what callers get when neither record is loaded.
        Date result = new Date(0L);

        if (this.lic_reg != null) {
            result = this.lic_reg.getMaintenance();
        } else if (installLicense != null) {
            // The trial ends installTrialDays after the first install date; installTrialDays must
            // be non-null here or longValue throws.
            result = EncodingUtils.deltaDate(this.installLicense.getFirst_install(), this.installTrialDays.longValue());
        }

        return result;
    }

    @Override
    public Integer computeDevices() {
        Integer result = 0;

        if (this.lic_reg != null) {
            result = this.lic_reg.getDevices();
        } else if (installLicense != null) {
            // An install record without registration reports 99999 devices, while no record at all
            // reports 0.
            result = 99999;
        }

        return result;
    }

    @Override
    public void readLicenseInstall() throws LicenseException {
        // Cleared before reading, so when the file is missing the method throws with
        // installLicense left null instead of holding an earlier record.
        this.installLicense = null;

        String sKey = getFileContent(EncodingUtils.stringCodec(RGY_KEY_INSTALL, false));

        if (sKey != null) {
            this.installLicense = new LicInstall(sKey, cipherKey);
        } else {
            throw new LicenseException("No install license registered.");
        }
    }

    @Override
    public String readStrLicenseInstall() throws LicenseException {
        // Unlike readStrLicenseReg, a missing install file yields an empty string rather than an
        // exception.
        String sKey = getFileContent(EncodingUtils.stringCodec(RGY_KEY_INSTALL, false));

        if (sKey == null) {
            sKey = "";
        }

        return sKey;
    }

    @Override
    public void readLicenseReg() throws LicenseException {
        // The previous registration record is discarded first, so a missing file leaves it null
        // before the exception is raised.
        this.lic_reg = null;

        String sKey = getFileContent(EncodingUtils.stringCodec(RGY_KEY_REG, false));

        if (sKey != null) {
            this.lic_reg = new LicReg();
            this.lic_reg.decodeKey(sKey, this.owner);
        } else {
            throw new LicenseException("No registration license registered.");
        }
    }

    @Override
    public String readStrLicenseReg() throws LicenseException {
        String sKey = getFileContent(EncodingUtils.stringCodec(RGY_KEY_REG, false));

        if (sKey == null) {
            throw new LicenseException("No registration license registered.");
        }

        return sKey;
    }

    @Override
    public void generateLicenseInstallKey(Date firstInstallDate) throws LicenseException {
        // Replaces the in-memory install record and overwrites the stored install key with one
        // built from installVersion, the given first install date and the current serverId.
        this.installLicense = new LicInstall(installVersion, firstInstallDate, serverId, cipherKey);
        String encodedLicense = installLicense.encodeKey();

        writeLicenseFile(EncodingUtils.stringCodec(RGY_KEY_INSTALL, false), encodedLicense);
    }

    @Override
    public void generateRemoteInstallKey(String data1, String data2) throws LicenseException {
        // Writes the remote identity that resolveServerId reads back. The ID file holds the
        // encoded concatenation of id and data1; resolveServerId decodes it, checks that its
        // prefix equals a freshly generated ID and uses the remainder as the server ID.
        String id = generateID();
        String contentID = EncodingUtils.stringCodec(id + data1, true);
        String auxID = getFileContent(EncodingUtils.stringCodec(REMOTE_ID_KEY, false));

        if (auxID == null) {
            auxID = "";
        }

        // The ID and data files are rewritten only when their content differs, whereas the
        // timestamp below is written on every call.
        if (!auxID.equals(contentID)) {
            writeLicenseFile(EncodingUtils.stringCodec(REMOTE_ID_KEY, false), contentID);
        }

        String auxData = getFileContent(EncodingUtils.stringCodec(REMOTE_DATA_KEY, false));

        if (auxData == null) {
            auxData = "";
        }

        if (!auxData.equals(data2)) {
            writeLicenseFile(EncodingUtils.stringCodec(REMOTE_DATA_KEY, false), data2);
        }

        // The timestamp file holds the same generated ID followed by the current milliseconds;
        // resolveServerId strips the ID length and parses the rest, accepting the remote ID for 30
        // days (2,592,000,000 ms), so this method must run again within that window to keep remote
        // mode.
        String strLong = Long.valueOf(System.currentTimeMillis()).toString();

        writeLicenseFile(REMOTE_TIMESTAMP_PATH, EncodingUtils.stringCodec(id + strLong, true));
    }

    @Override
    public void removeRemoteInstallKey() {
        // Removing the ID file is enough for resolveServerId to return the local ID, because it
        // reads the timestamp file only after a remote ID has been found.
        File f = new File(EncodingUtils.stringCodec(REMOTE_ID_KEY, false));

        if (f.exists()) {
            f.delete();
        }

        f = new File(REMOTE_TIMESTAMP_PATH);

        if (f.exists()) {
            f.delete();
        }
    }

    @Override
    public void updateLicenseInstallKeyVersion() throws LicenseException {
        // Needs an install record already loaded by readLicenseInstall or
        // generateLicenseInstallKey; the record is re-encoded after its version is set to
        // installVersion.
        if (this.installLicense != null) {
            this.installLicense.setVersion(installVersion);

            String encodedLicense = installLicense.encodeKey();

            writeLicenseFile(EncodingUtils.stringCodec(RGY_KEY_INSTALL, false), encodedLicense);
        } else {
            throw new LicenseException("No install key available");
        }
    }

    @Override
    public void registerLicenseRegKey(String key) throws LicenseException {
        // The key is stored as given apart from the line breaks and tabs writeLicenseFile strips;
        // it is decoded only later, by readLicenseReg.
        writeLicenseFile(EncodingUtils.stringCodec(RGY_KEY_REG, false), key);
    }

    @Override
    public void registerDeviceLicenseRegKey(String deviceFilename, String key) throws LicenseException {
        // Produces root folder, separator, ".lic_", decoded name, ".lic", which is the same path
        // readStrLicenseExtension reads.
        String registrationDevicesPath = EncodingUtils.stringCodec(RGY_KEY_ROOT, false);
        String fileName = ".lic_" + EncodingUtils.stringCodec(deviceFilename, false) + ".lic";

        // register the license keys
        writeLicenseFile(registrationDevicesPath + File.separator + fileName, key);
    }

    @Override
    public Boolean isLic_installInstalled() {
        return this.installLicense != null;
    }

    @Override
    public String getLic_installVersion() {
        String result = "";

        if (this.installLicense != null) {
            result = this.installLicense.getVersion();
        }

        return result;
    }

    @Override
    public Boolean isLic_regInstalled() {
        return this.lic_reg != null;
    }

    @Override
    public void registerDeviceRemoteRegKey(String deviceFilename, String key) throws LicenseException {
        // The device name must match a GpeLicExtType constant exactly, or valueOf throws
        // IllegalArgumentException. The file lands in a folder named after the decoded
        // registration key path with "_remote" appended.
        String deviceRegKey = LicRegDevices.getRegKeyName(GpeLicExtType.valueOf(deviceFilename));
        String deviceRegKeyName = EncodingUtils.stringCodec(deviceRegKey, false);
        String registrationDevicesPath = EncodingUtils.stringCodec(RGY_KEY_REG, false);
        String fileName = ".lic_" + deviceRegKeyName + ".lic";
        String deviceRegPath = registrationDevicesPath + "_remote" + File.separator + fileName;

        // register the license keys
        writeLicenseFile(deviceRegPath, key);
    }

    @Override
    public void disableDeviceRemoteRegKey(String deviceFilename) throws LicenseException {
        // Uses deviceFilename as given, without decoding it, under the decoded registration key
        // path; a file that does not exist produces no exception.
        String registrationDevicesPath = EncodingUtils.stringCodec(RGY_KEY_REG, false);
        String fileName = ".lic_" + deviceFilename + ".lic";
        String deviceRegPath = registrationDevicesPath + File.separator + fileName;
        new File(deviceRegPath).delete();
    }

    @Override
    public String readStrLicenseExtension(String extName) throws LicenseException {
        // root folder of registration licenses
        String registrationFile = EncodingUtils.stringCodec(RGY_KEY_ROOT, false);
        // path of the extension's registration file
        String registrationDevicesPath = registrationFile + File.separator + ".lic_" + EncodingUtils.stringCodec(extName, false) + ".lic";
        // reads the file content
        String sKey = getFileContent(registrationDevicesPath);

        // A missing or unreadable extension file is reported with the decoded extension name in
        // the message.
        if (sKey == null) {
            throw new LicenseException("No registration license registered for [" + EncodingUtils.stringCodec(extName, false) + "]");
        }
        return sKey;

    }

    @Override
    public String getServerID() {
        return this.serverId;
    }

    @Override
    public String getServerHostname() {
        return this.serverHostname;
    }

    @Override
    public Boolean isRemote() {
        return this.remote;
    }

    /**
     * Returns an empty string when the local host name cannot be resolved.
     */
    public static String retrieveHostname() {
        String result = "";

        try {
            InetAddress addr = InetAddress.getLocalHost();
            result = addr.getHostName();
        } catch (UnknownHostException e) {
        }

        return result;
    }

    /**
     * Derives the machine ID, returning an empty string if the local host lookup fails. The
     * hostname and the two command outputs held in cpu and hd are summed char by char into sum,
     * which seeds both generateList36 and the fallback Random, so the same host yields the same ID
     * on each call.
     */
    public static String generateID() {
        String computerId = "";
        String country;
        InetAddress addr;
        String hostname = "";

        try {
            addr = InetAddress.getLocalHost();
            hostname = addr.getHostName();

            String cpu = runCommand(EncodingUtils.stringCodec("7YRy+6JB19/dnYrkgzbfn7nuHfLh+Hd+avIc7O5iibn+g4vDY/AgatDic/NCCz/1", false));
            String hd = runCommand(EncodingUtils.stringCodec("mAmy868AN2lFSltLYjc/0nSyyU2Wp2sy+T5ICAmZlwI=", false));
            String linuxHost = runCommand("hostname");

            String all = hostname + "." + cpu + hd;
            // calculate sum
            int sum = 0;
            for (int i = 0; i < all.length(); ++i) {
                sum += all.charAt(i);
            }

            String codedId;

            // Digits are taken from the output of the hostname command; a fixed default string
            // replaces empty output.
            if ((linuxHost == null) || (linuxHost.isEmpty())) {
                linuxHost = "05121979-18062007-08111977"; // set to default
            }

            String numId = "";
            for (int i = 0; i < linuxHost.length(); ++i) {
                char c = linuxHost.charAt(i);
                if ("0123456789".indexOf(c) > -1) {
                    numId += c;
                }
            }

            // Only the last 12 digits are kept. Output "node-01" gives "01", fewer than 12, so
            // numId becomes empty, Long.parseLong throws and the digits are drawn from Random
            // seeded with sum instead.
            if (numId.length() < 12) {
                numId = "";
            } else {
                numId = numId.substring(numId.length() - 12);
            }

            long longNumId = 0L;
            try {
                longNumId = Long.parseLong(numId);
            } catch (NumberFormatException nfe) {
                // build long 
                Random rand = new Random(sum);
                for (int i = 0; i < 12; ++i) {
                    // Each pass adds one random digit from 0 to 9 at place 10^i, giving up to 12
                    // digits in all.
                    int val = (Math.abs(rand.nextInt()) % 10);
                    longNumId = (int) (longNumId + val * Math.pow(10, i));
                }
            }

            long min_id = 78364164096L;
            long max_id = 2821109907455L;

            // Pulls the number into the range min_id to max_id: values below are raised in steps
            // of 50,000,000,000 and values above lowered in steps of 1,000,000,000,000. For
            // example 12,345 takes two steps to reach 100,000,012,345, which is above
            // 78,364,164,096.
            while (longNumId < min_id) {
                longNumId += 1000000000 * 50L;
            }

            while (longNumId > max_id) {
                longNumId -= 1000000000 * 1000L;
            }

            // The number is encoded with the list derived from sum. Characters 3 and 7 are then
            // overwritten with two characters computed from characters 0 and 1 and the country,
            // which needs codedId to have at least 8 characters and aux at least 2.
            codedId = EncodingUtils.cryptLong(EncodingUtils.generateList36(sum), longNumId);

            char[] idString = codedId.toCharArray();
            country = detectCountry();
            String aux = EncodingUtils.codeString(EncodingUtils.generateList36((char) idString[0]), (char) idString[1], country);

            idString[3] = aux.charAt(0);
            idString[7] = aux.charAt(1);

            codedId = new String(idString);
            computerId = codedId;
        } catch (UnknownHostException ex) {
            Logger.getLogger(LinuxLicense.class.getName()).log(Level.SEVERE, null, ex);
        }

        return computerId;
    }

    /**
     * Falls through four sources in order: the JVM default locale, output of the locale command,
     * the LANG line of /etc/sysconfig/i18n, and finally the fixed "US".
     */
    private static String detectCountry() {
        String country = Locale.getDefault().getCountry();
        if ((country == null) || country.isEmpty()) {
            String localeStr = runCommand("locale");
            String[] lines = localeStr.split("[\\r\\n]+");
            for (String line : lines) {
                /*
                 * line should be ^.*=[a-z]{2}_[A-Z]{2}.*
                 */
                if (line.matches("^.*=[a-z]{2}_[A-Z]{2}.*")) {
                    // Takes the five characters after '='; for LC_ALL=fr_FR.UTF-8 that is "fr_FR",
                    // giving country "FR".
                    String aux = line.substring(line.indexOf('=') + 1).substring(0, 5);
                    String[] parts = aux.split("_");
                    Locale tmpLocale = new Locale(parts[0], parts[1]);
                    country = tmpLocale.getCountry();
                    if (country != null && !country.isEmpty()) {
                        break;
                    }
                }
            }
        }

        if (country == null || country.isEmpty()) {
            // read file...
            FileInputStream fisTargetFile = null;

            try {
                File f = new File("/etc/sysconfig/i18n");
                fisTargetFile = new FileInputStream(f);

                BufferedReader breader = new BufferedReader(new InputStreamReader(fisTargetFile));

                String line = null;

                while ((line = breader.readLine()) != null) {
                    /*
                     * line should be "^LANG=\"[a-z]{2}_[A-Z]{2}.*"
                     */
                    if (line.matches("^LANG=\"[a-z]{2}_[A-Z]{2}.*")) {
                        // The offset of 2 skips both '=' and the opening quote, so
                        // LANG="de_DE.UTF-8" yields "de_DE" and country "DE".
                        String aux = line.substring(line.indexOf('=') + 2).substring(0, 5);
                        String[] parts = aux.split("_");
                        Locale tmpLocale = new Locale(parts[0], parts[1]);
                        country = tmpLocale.getCountry();
                        if (country != null && !country.isEmpty()) {
                            break;
                        }
                    }
                }
            } catch (IOException ioex) {
            } finally {
                try {
                    if (fisTargetFile != null) {
                        fisTargetFile.close();
                    }
                } catch (IOException ioex) {
                }
            }

            // Also reached when the file is missing or unreadable, since the IOException above is
            // swallowed.
            if (country == null || country.isEmpty()) {
                country = "US";
            }
        }

        return country;
    }

    private static String runCommand(String cmd) {
        String result = "";

        try {
            // exec(String) splits cmd on whitespace and runs it without a shell, so pipes and
            // quoting are not interpreted. Output is drained in 512-character chunks before
            // waitFor, so a process writing more than the pipe buffer holds cannot stall; on an
            // I/O error or interrupt the error is logged and whatever was read, possibly nothing,
            // is returned.
            Process p = Runtime.getRuntime().exec(cmd);

            char buffer[] = new char[512];
            try (BufferedReader brd = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                int len;
                while ((len = brd.read(buffer)) != -1) {
                    result = result.concat(new String(buffer, 0, len));
                }
            }

            p.waitFor();
            p.destroy();
        } catch (IOException ex) {
            Logger.getLogger(LinuxLicense.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Logger.getLogger(LinuxLicense.class.getName()).log(Level.SEVERE, null, ex);
        }

        return result;
    }

    /**
     * Returns null when the file cannot be opened or read, which callers check for; the buffer is
     * sized from File.length and its bytes decoded as UTF-8.
     */
    protected String getFileContent(String filePath) {
        String sKey = null;
        File f = new File(filePath);

        try {
            try (FileInputStream fisTargetFile = new FileInputStream(f)) {
                byte[] buffer = new byte[(int) f.length()];
                fisTargetFile.read(buffer);

                sKey = new String(buffer, "UTF-8");
            }
        } catch (IOException ioex) {
        }

        return sKey;
    }

    private void writeLicenseFile(String filePath, String key) throws LicenseException {
        // Remove invalid characters
        StringBuilder sb = new StringBuilder(key);
        // Deleting shifts later characters left, so i is decremented to re-examine the same index;
        // "AB\r\nC" becomes "ABC".
        for (int i = 0; i < sb.length(); i++) {
            char aux = sb.charAt(i);
            if ((aux == '\r') || (aux == '\t') || (aux == '\n')) {
                sb.deleteCharAt(i);
                --i;
            }
        }

        key = sb.toString();

        // The file and any missing parent folders are created first because newBufferedWriter,
        // given TRUNCATE_EXISTING without CREATE, fails on a file that does not exist.
        File policyFile = new File(filePath);
        if (!policyFile.exists()) {
            File parentDirectory = policyFile.getParentFile();
            try {
                if (!parentDirectory.exists()) {
                    Files.createDirectories(parentDirectory.toPath());
                }
                policyFile.createNewFile();
            } catch (IOException ex) {
                throw new LicenseException("Error while writing license file", ex);
            }
        }

        try (BufferedWriter bw = Files.newBufferedWriter(Paths.get(filePath), Charset.defaultCharset(), StandardOpenOption.TRUNCATE_EXISTING)) {
            bw.write(key, 0, key.length());
        } catch (IOException ex) {
            throw new LicenseException("Error while writing license file", ex);
        }
    }

    /**
     * Prefers a remote ID when the decoded ID file starts with the freshly generated local ID and
     * the stored timestamp is under 30 days old; otherwise remote is set false and the local ID is
     * returned.
     */
    private String resolveServerId() {
        String result = LinuxLicense.generateID();

        String serverID = "";
        String remoteID = "";
        String remoteData = "";

        remoteData = this.getFileContent(EncodingUtils.stringCodec(REMOTE_ID_KEY, false));
        if (remoteData == null) {
            remoteData = "";
        }

        if (remoteData.length() != 0) {
            remoteData = EncodingUtils.stringCodec(remoteData, false);

            try {
                String genHash = result;
                // If the decoded content is shorter than the generated ID, substring throws and
                // remoteID stays empty, so the local ID is used.
                String fileHash = remoteData.substring(0, genHash.length());
                if (genHash.contentEquals(fileHash)) {
                    remoteID = remoteData.substring(genHash.length());
                }
            } catch (StringIndexOutOfBoundsException e) {
                remoteID = "";
            }
        }

        if (remoteID.length() != 0) {
            Long actualTS = System.currentTimeMillis();
            Long savedTS;
            String auxString = "";

            auxString = this.getFileContent(REMOTE_TIMESTAMP_PATH);

            if (auxString == null) {
                auxString = "";
            }

            if (auxString.length() != 0) {
                auxString = EncodingUtils.stringCodec(auxString, false);

                try {
                    String genHash = result;
                    // A timestamp that cannot be parsed counts as 0, which lies far more than 30
                    // days before the current time, so remote mode is dropped.
                    savedTS = Long.parseLong(auxString.substring(genHash.length()));
                } catch (StringIndexOutOfBoundsException e) {
                    savedTS = 0L;
                } catch (NumberFormatException e2) {
                    savedTS = 0L;
                }

                // remote registration stays valid for 30 days
                if ((actualTS - savedTS) < (30 * 24 * 60 * 60 * 1000L)) {
                    // It is correct. Consider it remote
                    serverID = remoteID;
                    this.remote = true;
                    return serverID;
                }
            }
        }

        this.remote = false;

        return result;
    }
}
