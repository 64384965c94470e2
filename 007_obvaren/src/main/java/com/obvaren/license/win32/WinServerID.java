/*
 * Builds a Windows machine identifier for licensing, plus a "domain\hostname" label, from values
 * read from the registry. generateID sums the characters of "hostname.domain" into a seed, takes a
 * 12-digit number from the Windows product id (or a seeded random one), and clamps it into a fixed
 * range. It encrypts that number with EncodingUtils using a seed-derived alphabet, then writes a
 * two-character encoded country code into positions 3 and 7 of the result. The country code comes
 * from the default user's dialing code or locale id, matched against a table that is rebuilt on
 * every lookup; decodeCountrySuffix reads those two positions back.
 */
package com.obvaren.license.win32;

import com.obvaren.license.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jnacontrib.win32.Registry;

public class WinServerID {

    /**
     * Returns "" if an UnsupportedEncodingException is thrown before the first encryption, or the
     * unmodified cryptLong output if it is thrown during the country step. The same registry
     * contents always give the same id, because even the random fallback is seeded from the host
     * name.
     */
    public static String generateID() {
        String hashCode = "";
        try {
            String hostName = Registry.getStringValue(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters", "Hostname");
            String domain = Registry.getStringValue(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters", "Domain");

            String productId1 = Registry.getStringValue(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion", "ProductId");
            String productId2 = Registry.getStringValue(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "ProductId");

            String country = Registry.getStringValue(Registry.REGISTRY_ROOT_KEY.USERS, ".DEFAULT\\Control Panel\\International", "iCountry");
            String locale = Registry.getStringValue(Registry.REGISTRY_ROOT_KEY.USERS, ".DEFAULT\\Control Panel\\International", "Locale");

            // seed is the sum of the characters of "hostname.domain"
            int seed;
            // If either registry read yields null, Java string concatenation puts the text "null"
            // in its place, so the seed is still computed.
            String str = hostName + "." + domain;

            int len = str.length();

            seed = 0;
            for (int i = 0; i < len; i++) {
                // Example: "ab.cd" gives 97+98+46+99+100 = 440.
                seed += str.charAt(i);
            }

            // The first product id is used when it is non-null and non-empty, then the second,
            // then the literal default.
            String productId = (productId1 != null && !productId1.isEmpty()) ? productId1 : ((productId2 != null && !productId2.isEmpty()) ? productId2 : "05121979-18062007-08111977");
            String key = "";
            // Keeps only the decimal digits, dropping dashes and letters.
            for (int i = 0; i < productId.length(); i++) {
                char ch = productId.charAt(i);
                if ("0123456789".indexOf(ch) > -1) {
                    key += ch;
                }
            }

            // Keeps the last 12 digits. Example: "00371-OEM-8992671-00007" yields 17 digits, and
            // the last 12 are "899267100007". With fewer than 12 digits the key becomes "", which
            // makes parseLong throw and selects the random fallback.
            key = (key.length() < 12 ? "" : key.substring(key.length() - 12));
            long keyValue = 0;

            try {
                keyValue = Long.parseLong(key);
            } catch (NumberFormatException ex) {
                // Builds a 12-digit value one decimal place at a time from a Random seeded with
                // the host-name sum.
                Random rand = new Random(seed);
                for (int i = 0; i < 12; i++) {
                    keyValue = (int) (keyValue + Math.abs(rand.nextInt()) % 10 * Math.pow(10, i));
                }
            }

            // bring key into its lower and upper bound:
            for (; keyValue < 78364164096L; keyValue += 50000000000L) {
            }
            // Lowers the value in steps of 1,000,000,000,000 while it is above the upper bound. No
            // step can go below 1,821,109,907,455, which is still above the lower bound, so both
            // bounds hold afterwards. Example: 3,000,000,000,000 becomes 2,000,000,000,000.
            for (; keyValue > 2821109907455L; keyValue -= 1000000000000L) {
            }

            // Encrypts the clamped number with an alphabet generated from the host-name seed.
            hashCode = EncodingUtils.cryptLong(EncodingUtils.generateList36(seed), keyValue);

            // The code below indexes positions 0, 1, 3 and 7, so it relies on the encrypted string
            // having at least eight characters.
            char[] arr = hashCode.toCharArray();

            // The country code is encoded with an alphabet derived from the first character and
            // with the second character as key. decodeCountrySuffix needs both characters
            // unchanged to reverse it, which is why only positions 3 and 7 are overwritten.
            String combo = EncodingUtils.codeString(EncodingUtils.generateList36(arr[0]), arr[1], lookupCountryCode(country, locale));

            // Overwrites characters 3 and 7 of the encrypted value. Those are exactly the two
            // positions decodeCountrySuffix reads back.
            arr[3] = combo.charAt(0);
            arr[7] = combo.charAt(1);

            hashCode = new String(arr);

        } catch (UnsupportedEncodingException ex) {
        }
        return hashCode;
    }

    /**
     * Returns "domain\hostname" from the same Tcpip registry key that generateID reads. Returns ""
     * if an UnsupportedEncodingException is thrown by the reads.
     */
    public static String retrieveHostname() {
        String str = "";
        try {
            String domain = Registry.getStringValue(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters", "Domain");
            str = Registry.getStringValue(Registry.REGISTRY_ROOT_KEY.LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters", "Hostname");
            // A null domain would appear as the text "null" before the backslash.
            str = domain + "\\" + str;
        } catch (UnsupportedEncodingException ex) {
        }
        return str;
    }

    /**
     * Reverses the country step of generateID on a finished id. It rebuilds the alphabet from
     * character 0, uses character 1 as key and decodes the pair at positions 3 and 7. The string
     * must have at least eight characters.
     */
    private static String decodeCountrySuffix(String str) {
        char[] arr = str.toCharArray();
        String list = EncodingUtils.generateList36(arr[0]);
        char aChar = str.charAt(1);
        char[] arr2 = new char[2];
        arr2[0] = arr[3];
        arr2[1] = arr[7];
        String code = new String(arr2);
        return EncodingUtils.decodeString(list, aChar, code);
    }

    /**
     * Resolves a two-letter country code, trying the dialing code first and then the locale.
     * Example: iCountry "49" matches DE. iCountry "1" is skipped, so a locale of "00000409" is
     * parsed as hex 1033 and matches US.
     */
    private static String lookupCountryCode(String iCountry, String locale) {
        List<CountryEntry> tbl = buildCountryTable();
        CountryEntry country = null;
        int dial = 0;
        int lang = 0;

        try {
            // A missing or non-numeric value leaves dial at 0, which skips the dialing lookup.
            dial = Integer.parseInt(iCountry);
        } catch (Exception ex) {
        }

        // Dialing code 1 is never looked up here, so such systems are resolved only by locale.
        if (dial != 0 && dial != 1) {
            country = findCountry(tbl, dial, 0);
        }

        if (country == null) {
            try {
                // The locale is read as a hexadecimal number. A parse failure leaves lang at 0,
                // and that skips the locale lookup.
                lang = Integer.parseInt(locale, 16);
            } catch (Exception ex) {
            }

            if (lang != 0) {
                country = findCountry(tbl, 0, lang);
            }
        }

        // Falls back to "00" when neither lookup matches or when the matched entry has a null or
        // empty code.
        return (country == null || (country.countryCode == null || country.countryCode.isEmpty()) ? "00" : country.countryCode);
    }

    /**
     * Returns the first entry in list order that matches the non-zero key, so duplicate keys
     * resolve to the earlier row. For example, dialing code 7 gives KZ before RU, and locale 1042
     * gives KP before KR. Entries stored with 0 for a key never match on that key, because a zero
     * search key is ignored.
     */
    private static CountryEntry findCountry(List<CountryEntry> list, int dial, int lang) {
        CountryEntry retval = null;
        for (int i = 0; i < list.size(); i++) {
            CountryEntry ce = list.get(i);
            // Callers pass only one non-zero key; with both non-zero, a dialing match in a row
            // takes precedence over a locale match in that row.
            if (dial != 0 && dial == ce.dialingCode) {
                retval = ce;
                break;
            } else if (lang != 0 && lang == ce.localeId) {
                retval = ce;
                break;
            }
        }
        return retval;
    }

    /**
     * A new list is created on every lookupCountryCode call. Order matters because findCountry
     * returns the first match. A 0 in either number column means that column is not used for
     * matching.
     */
    private static List<CountryEntry> buildCountryTable() {
        List<CountryEntry> result = new ArrayList<>();
        result.add(new CountryEntry("AF", 0, 93));
        result.add(new CountryEntry("AL", 1052, 355));
        result.add(new CountryEntry("DZ", 5121, 213));
        result.add(new CountryEntry("AD", 0, 376));
        result.add(new CountryEntry("AO", 0, 244));
        result.add(new CountryEntry("AR", 11274, 54));
        result.add(new CountryEntry("AM", 1067, 374));
        result.add(new CountryEntry("AW", 0, 297));
        result.add(new CountryEntry("AU", 3081, 61));
        result.add(new CountryEntry("AT", 3079, 43));
        result.add(new CountryEntry("AZ", 1068, 994));
        result.add(new CountryEntry("AZ", 2092, 994));
        result.add(new CountryEntry("BH", 15361, 973));
        result.add(new CountryEntry("BD", 0, 880));
        result.add(new CountryEntry("BY", 1059, 375));
        result.add(new CountryEntry("BE", 2060, 32));
        result.add(new CountryEntry("BE", 2067, 32));
        result.add(new CountryEntry("BZ", 10249, 501));
        result.add(new CountryEntry("BJ", 0, 229));
        result.add(new CountryEntry("BT", 0, 975));
        result.add(new CountryEntry("BO", 16394, 591));
        result.add(new CountryEntry("BA", 0, 387));
        result.add(new CountryEntry("BW", 0, 267));
        result.add(new CountryEntry("BR", 1046, 55));
        result.add(new CountryEntry("BN", 2110, 673));
        result.add(new CountryEntry("BG", 1026, 359));
        result.add(new CountryEntry("BF", 0, 226));
        result.add(new CountryEntry("BI", 0, 257));
        result.add(new CountryEntry("KH", 0, 855));
        result.add(new CountryEntry("CM", 0, 237));
        result.add(new CountryEntry("CA", 3084, 0));
        result.add(new CountryEntry("CA", 4105, 0));
        result.add(new CountryEntry("CB", 9225, 0));
        result.add(new CountryEntry("CV", 0, 238));
        result.add(new CountryEntry("CF", 0, 236));
        result.add(new CountryEntry("TD", 0, 235));
        result.add(new CountryEntry("CL", 13322, 56));
        result.add(new CountryEntry("CN", 2052, 86));
        result.add(new CountryEntry("CX", 0, 61));
        result.add(new CountryEntry("CO", 9226, 57));
        result.add(new CountryEntry("KM", 0, 269));
        result.add(new CountryEntry("CG", 0, 242));
        result.add(new CountryEntry("CD", 0, 243));
        result.add(new CountryEntry("CK", 0, 682));
        result.add(new CountryEntry("CR", 5130, 506));
        result.add(new CountryEntry("CI", 0, 225));
        result.add(new CountryEntry("HR", 1050, 385));
        result.add(new CountryEntry("CU", 0, 53));
        result.add(new CountryEntry("CY", 0, 357));
        result.add(new CountryEntry("CZ", 1029, 420));
        result.add(new CountryEntry("DK", 1030, 45));
        result.add(new CountryEntry("DJ", 0, 253));
        result.add(new CountryEntry("DO", 7178, 0));
        result.add(new CountryEntry("EC", 12298, 593));
        result.add(new CountryEntry("EG", 3073, 20));
        result.add(new CountryEntry("SV", 17418, 503));
        result.add(new CountryEntry("GQ", 0, 240));
        result.add(new CountryEntry("ER", 0, 291));
        result.add(new CountryEntry("EE", 1061, 372));
        result.add(new CountryEntry("ET", 0, 251));
        result.add(new CountryEntry("FK", 0, 500));
        result.add(new CountryEntry("FO", 0, 298));
        result.add(new CountryEntry("FJ", 0, 679));
        result.add(new CountryEntry("FI", 1035, 358));
        result.add(new CountryEntry("FI", 2077, 358));
        result.add(new CountryEntry("FR", 1036, 33));
        result.add(new CountryEntry("GF", 0, 594));
        result.add(new CountryEntry("PF", 0, 689));
        result.add(new CountryEntry("GA", 0, 241));
        result.add(new CountryEntry("GM", 0, 220));
        result.add(new CountryEntry("GE", 1079, 995));
        result.add(new CountryEntry("DE", 1031, 49));
        result.add(new CountryEntry("GH", 0, 233));
        result.add(new CountryEntry("GI", 0, 350));
        result.add(new CountryEntry("GR", 1032, 30));
        result.add(new CountryEntry("GL", 0, 299));
        result.add(new CountryEntry("GP", 0, 590));
        result.add(new CountryEntry("GT", 4106, 502));
        result.add(new CountryEntry("GN", 0, 224));
        result.add(new CountryEntry("GW", 0, 245));
        result.add(new CountryEntry("GY", 0, 592));
        result.add(new CountryEntry("HT", 0, 509));
        result.add(new CountryEntry("VA", 0, 379));
        result.add(new CountryEntry("HN", 18442, 504));
        result.add(new CountryEntry("HK", 3076, 852));
        result.add(new CountryEntry("HU", 1038, 36));
        result.add(new CountryEntry("IS", 1039, 354));
        result.add(new CountryEntry("IN", 1081, 91));
        result.add(new CountryEntry("IN", 1094, 91));
        result.add(new CountryEntry("IN", 1095, 91));
        result.add(new CountryEntry("IN", 1098, 91));
        result.add(new CountryEntry("IN", 1099, 91));
        result.add(new CountryEntry("IN", 1102, 91));
        result.add(new CountryEntry("IN", 1103, 91));
        result.add(new CountryEntry("IN", 1111, 91));
        result.add(new CountryEntry("IN", 2080, 91));
        result.add(new CountryEntry("ID", 1057, 62));
        result.add(new CountryEntry("IR", 1065, 98));
        result.add(new CountryEntry("IR", 1080, 98));
        result.add(new CountryEntry("IQ", 2049, 964));
        result.add(new CountryEntry("IE", 2108, 353));
        result.add(new CountryEntry("IE", 6153, 353));
        result.add(new CountryEntry("IL", 1037, 972));
        result.add(new CountryEntry("IT", 1040, 39));
        result.add(new CountryEntry("JM", 8201, 0));
        result.add(new CountryEntry("JP", 1041, 81));
        result.add(new CountryEntry("JO", 11265, 962));
        result.add(new CountryEntry("KZ", 1087, 7));
        result.add(new CountryEntry("KE", 1089, 254));
        result.add(new CountryEntry("KI", 0, 686));
        result.add(new CountryEntry("KP", 1042, 850));
        result.add(new CountryEntry("KR", 1042, 82));
        result.add(new CountryEntry("KW", 13313, 965));
        result.add(new CountryEntry("KG", 1088, 996));
        result.add(new CountryEntry("LA", 0, 856));
        result.add(new CountryEntry("LV", 1062, 371));
        result.add(new CountryEntry("LB", 12289, 961));
        result.add(new CountryEntry("LS", 0, 266));
        result.add(new CountryEntry("LR", 0, 231));
        result.add(new CountryEntry("LY", 4097, 218));
        result.add(new CountryEntry("LI", 5127, 423));
        result.add(new CountryEntry("LT", 1063, 370));
        result.add(new CountryEntry("LT", 2087, 370));
        result.add(new CountryEntry("LU", 4103, 352));
        result.add(new CountryEntry("LU", 5132, 352));
        result.add(new CountryEntry("MO", 5124, 853));
        result.add(new CountryEntry("MK", 1071, 389));
        result.add(new CountryEntry("MG", 0, 261));
        result.add(new CountryEntry("MW", 0, 265));
        result.add(new CountryEntry("MY", 1086, 60));
        result.add(new CountryEntry("MV", 0, 960));
        result.add(new CountryEntry("ML", 0, 223));
        result.add(new CountryEntry("MT", 1082, 356));
        result.add(new CountryEntry("MH", 0, 692));
        result.add(new CountryEntry("MQ", 0, 596));
        result.add(new CountryEntry("MR", 0, 222));
        result.add(new CountryEntry("MU", 0, 230));
        result.add(new CountryEntry("YT", 0, 269));
        result.add(new CountryEntry("MX", 2058, 52));
        result.add(new CountryEntry("FM", 0, 691));
        result.add(new CountryEntry("MD", 2072, 373));
        result.add(new CountryEntry("MD", 2073, 373));
        result.add(new CountryEntry("MC", 6156, 377));
        result.add(new CountryEntry("MN", 1104, 976));
        result.add(new CountryEntry("ME", 0, 382));
        result.add(new CountryEntry("MA", 6145, 212));
        result.add(new CountryEntry("MZ", 0, 258));
        result.add(new CountryEntry("MM", 0, 95));
        result.add(new CountryEntry("NA", 0, 264));
        result.add(new CountryEntry("NR", 0, 674));
        result.add(new CountryEntry("NP", 0, 977));
        result.add(new CountryEntry("NL", 1043, 31));
        result.add(new CountryEntry("AN", 0, 599));
        result.add(new CountryEntry("NC", 0, 687));
        result.add(new CountryEntry("NZ", 5129, 65));
        result.add(new CountryEntry("NI", 19466, 505));
        result.add(new CountryEntry("NE", 0, 227));
        result.add(new CountryEntry("NG", 0, 234));
        result.add(new CountryEntry("NU", 0, 683));
        result.add(new CountryEntry("NF", 0, 6723));
        result.add(new CountryEntry("NO", 1044, 47));
        result.add(new CountryEntry("NO", 2068, 47));
        result.add(new CountryEntry("OM", 8193, 968));
        result.add(new CountryEntry("PK", 1056, 92));
        result.add(new CountryEntry("PW", 0, 680));
        result.add(new CountryEntry("PS", 0, 970));
        result.add(new CountryEntry("PA", 6154, 507));
        result.add(new CountryEntry("PA", 0, 675));
        result.add(new CountryEntry("PY", 15370, 595));
        result.add(new CountryEntry("PE", 10250, 51));
        result.add(new CountryEntry("PH", 13321, 63));
        result.add(new CountryEntry("PN", 0, 649));
        result.add(new CountryEntry("PL", 1045, 48));
        result.add(new CountryEntry("PT", 2070, 351));
        result.add(new CountryEntry("PR", 20490, 0));
        result.add(new CountryEntry("QA", 16385, 974));
        result.add(new CountryEntry("RE", 0, 262));
        result.add(new CountryEntry("RO", 1048, 40));
        result.add(new CountryEntry("RU", 1049, 7));
        result.add(new CountryEntry("RU", 1092, 7));
        result.add(new CountryEntry("RW", 0, 250));
        result.add(new CountryEntry("SH", 0, 290));
        result.add(new CountryEntry("PM", 0, 508));
        result.add(new CountryEntry("WS", 0, 685));
        result.add(new CountryEntry("SM", 0, 378));
        result.add(new CountryEntry("ST", 0, 239));
        result.add(new CountryEntry("SA", 1025, 966));
        result.add(new CountryEntry("SN", 0, 221));
        result.add(new CountryEntry("RS", 2074, 381));
        result.add(new CountryEntry("RS", 3098, 381));
        result.add(new CountryEntry("SC", 0, 248));
        result.add(new CountryEntry("SL", 0, 232));
        result.add(new CountryEntry("SG", 4100, 65));
        result.add(new CountryEntry("SK", 1051, 421));
        result.add(new CountryEntry("SI", 1060, 386));
        result.add(new CountryEntry("SB", 0, 677));
        result.add(new CountryEntry("SO", 0, 252));
        result.add(new CountryEntry("ZA", 1078, 27));
        result.add(new CountryEntry("ZA", 7177, 27));
        result.add(new CountryEntry("ES", 1027, 34));
        result.add(new CountryEntry("ES", 1069, 34));
        result.add(new CountryEntry("ES", 1034, 34));
        result.add(new CountryEntry("ES", 1110, 34));
        result.add(new CountryEntry("LK", 1097, 94));
        result.add(new CountryEntry("SD", 0, 249));
        result.add(new CountryEntry("SR", 0, 597));
        result.add(new CountryEntry("SZ", 0, 268));
        result.add(new CountryEntry("SE", 1053, 46));
        result.add(new CountryEntry("CH", 2055, 41));
        result.add(new CountryEntry("CH", 2064, 41));
        result.add(new CountryEntry("CH", 4108, 41));
        result.add(new CountryEntry("SY", 10241, 963));
        result.add(new CountryEntry("TW", 1028, 886));
        result.add(new CountryEntry("TJ", 0, 992));
        result.add(new CountryEntry("TZ", 0, 255));
        result.add(new CountryEntry("TH", 1054, 66));
        result.add(new CountryEntry("TL", 0, 670));
        result.add(new CountryEntry("TG", 0, 228));
        result.add(new CountryEntry("TK", 0, 690));
        result.add(new CountryEntry("TO", 0, 676));
        result.add(new CountryEntry("TT", 11273, 0));
        result.add(new CountryEntry("TN", 7169, 216));
        result.add(new CountryEntry("TR", 1055, 90));
        result.add(new CountryEntry("TM", 0, 993));
        result.add(new CountryEntry("TV", 0, 688));
        result.add(new CountryEntry("UG", 0, 256));
        result.add(new CountryEntry("UA", 1058, 380));
        result.add(new CountryEntry("AE", 14337, 971));
        result.add(new CountryEntry("GB", 2057, 44));
        result.add(new CountryEntry("GB", 1084, 44));
        result.add(new CountryEntry("US", 1033, 0));
        result.add(new CountryEntry("UY", 14346, 598));
        result.add(new CountryEntry("UZ", 1091, 998));
        result.add(new CountryEntry("UZ", 2115, 998));
        result.add(new CountryEntry("VU", 0, 678));
        result.add(new CountryEntry("VE", 8202, 58));
        result.add(new CountryEntry("VN", 1066, 84));
        result.add(new CountryEntry("WF", 0, 681));
        result.add(new CountryEntry("YE", 9217, 967));
        result.add(new CountryEntry("ZM", 0, 260));
        result.add(new CountryEntry("ZW", 12297, 263));
        return result;
    }

    /**
     * One table row: a two-letter code with the locale id and dialing code that select it.
     */
    private static class CountryEntry {

        /**
         * The default "" is replaced by the constructor argument. lookupCountryCode treats a null
         * or empty code as no match.
         */
        public String countryCode = "";
        public int localeId = 0;
        public int dialingCode = 0;

        public CountryEntry(String countryCode, int localeId, int dialingCode) {
            this.countryCode = countryCode;
            this.localeId = localeId;
            this.dialingCode = dialingCode;
        }
    }

}
