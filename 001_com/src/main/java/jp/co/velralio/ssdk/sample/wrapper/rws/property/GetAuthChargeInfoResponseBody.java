/*
 * Wraps a parsed response map for the authcharge info query and exposes its nested "settings"
 * entry as a typed view. The outer class hands the top-level map to the Element superclass, and
 * getSettings pulls the nested map under "settings" and wraps it in a new Settings object,
 * returning null when that lookup yields null. Settings declares one key constant per field, and
 * each getter passes its key to an inherited accessor on every call, so the getters keep no state
 * of their own. Callers must null-check the result of getSettings before calling any Settings
 * getter.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.Element;
import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;

/**
 * Response body of property.authcharge.info.xml.
 *
 */
public class GetAuthChargeInfoResponseBody extends Element implements ResponseBody {

	// Key names
	private static final String KEY_SETTINGS = "settings";

	/**
	 * Constructor.
	 *
	 * @param object
	 *            values of the element (key: element name, value: value)
	 */
	public GetAuthChargeInfoResponseBody(Map<String, Object> object) {
		// The map is passed straight to Element, which owns it from here on; this class keeps no
		// field of its own, so every read below goes through the inherited lookup methods.
		super(object);
	}

	/**
	 * Gets the settings element. Returns null if it does not exist.
	 *
	 * @return settings element
	 */
	public Settings getSettings() {
		// The nested element is read as a map, not a string or number, because "settings" groups
		// many child values. The key must match the response exactly, since the lookup is by
		// string key.
		Map<String, Object> object = getObjectValue(KEY_SETTINGS);
		// A null from the lookup ends the call here, so a response without a settings entry yields
		// null rather than a Settings wrapping null. Callers rely on this null to tell "no
		// settings" apart from a settings element whose individual fields are absent.
		if (object == null)
			return null;

		// Each call builds a fresh Settings around the map returned by getObjectValue, so two
		// calls give two distinct wrapper objects; nothing is cached, and comparing results by
		// reference will not show they came from the same response.
		return new Settings(object);
	}

	/**
	 * The settings element of the property.authcharge.info.xml response body.
	 *
	 */
	public static class Settings extends Element {

		/**
		 * The key lookup is case sensitive, so this key, which begins with a lowercase letter
		 * unlike the others in this class, must be kept exactly as written; changing its case
		 * would make the getter read a different map entry.
		 */
		private static final String KEY_USER_AUTHENTICATION_METHOD = "userAuthenticationMethod";
		/**
		 * Read as a string by getOptionalCounterType, so whatever the response holds under this
		 * key reaches the caller through getStringValue without any conversion in this class.
		 */
		private static final String KEY_OPTIONAL_COUNTER_TYPE = "OptionalCounterType";
		/**
		 * This is the only key in Settings read through getNumberValue, so it is the one field the
		 * caller receives as an Integer instead of a String.
		 */
		private static final String KEY_EXTENSION_EXTERNAL_DEVICE_SETTING = "ExtensionExternalDeviceSetting";
		/**
		 * Keys from here through the Extension3 entries come in four families of nine, each family
		 * covering the same targets in the same order: Copy, DocumentBox, Fax, Scanner, Printer,
		 * Browser, Extension1, Extension2 and Extension3. Adding a target means adding a key and a
		 * getter to every family that should carry it.
		 */
		private static final String KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_COPY = "OptionalUserCodeRestrictionOnCopy";
		private static final String KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_DOCUMENT_BOX = "OptionalUserCodeRestrictionOnDocumentBox";
		private static final String KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_FAX = "OptionalUserCodeRestrictionOnFax";
		private static final String KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_SCANNER = "OptionalUserCodeRestrictionOnScanner";
		private static final String KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_PRINTER = "OptionalUserCodeRestrictionOnPrinter";
		private static final String KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_BROWSER = "OptionalUserCodeRestrictionOnBrowser";
		private static final String KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_EXTENSION1 = "OptionalUserCodeRestrictionOnExtension1";
		private static final String KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_EXTENSION2 = "OptionalUserCodeRestrictionOnExtension2";
		private static final String KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_EXTENSION3 = "OptionalUserCodeRestrictionOnExtension3";
		/**
		 * Second family of nine: the counter restrictions, one per target in the same order as the
		 * user code family above.
		 */
		private static final String KEY_OPTIONAL_COUNTER_RESTRICTION_ON_COPY = "OptionalCounterRestrictionOnCopy";
		private static final String KEY_OPTIONAL_COUNTER_RESTRICTION_ON_DOCUMENT_BOX = "OptionalCounterRestrictionOnDocumentBox";
		private static final String KEY_OPTIONAL_COUNTER_RESTRICTION_ON_FAX = "OptionalCounterRestrictionOnFax";
		private static final String KEY_OPTIONAL_COUNTER_RESTRICTION_ON_SCANNER = "OptionalCounterRestrictionOnScanner";
		private static final String KEY_OPTIONAL_COUNTER_RESTRICTION_ON_PRINTER = "OptionalCounterRestrictionOnPrinter";
		private static final String KEY_OPTIONAL_COUNTER_RESTRICTION_ON_BROWSER = "OptionalCounterRestrictionOnBrowser";
		private static final String KEY_OPTIONAL_COUNTER_RESTRICTION_ON_EXTENSION1 = "OptionalCounterRestrictionOnExtension1";
		private static final String KEY_OPTIONAL_COUNTER_RESTRICTION_ON_EXTENSION2 = "OptionalCounterRestrictionOnExtension2";
		private static final String KEY_OPTIONAL_COUNTER_RESTRICTION_ON_EXTENSION3 = "OptionalCounterRestrictionOnExtension3";
		/**
		 * Third family of nine: the key counter restrictions, again one per target in the same
		 * order.
		 */
		private static final String KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_COPY = "OptionalKeyCounterRestrictionOnCopy";
		private static final String KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_DOCUMENT_BOX = "OptionalKeyCounterRestrictionOnDocumentBox";
		private static final String KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_FAX = "OptionalKeyCounterRestrictionOnFax";
		private static final String KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_SCANNER = "OptionalKeyCounterRestrictionOnScanner";
		private static final String KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_PRINTER = "OptionalKeyCounterRestrictionOnPrinter";
		private static final String KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_BROWSER = "OptionalKeyCounterRestrictionOnBrowser";
		private static final String KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_EXTENSION1 = "OptionalKeyCounterRestrictionOnExtension1";
		private static final String KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_EXTENSION2 = "OptionalKeyCounterRestrictionOnExtension2";
		private static final String KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_EXTENSION3 = "OptionalKeyCounterRestrictionOnExtension3";
		/**
		 * Fourth family of nine: the extension external device restrictions. These are kept
		 * distinct from ExtensionExternalDeviceSetting above, which is a single number, while each
		 * of these is read as a string per target.
		 */
		private static final String KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_COPY = "OptionalExtensionExternalDeviceRestrictionOnCopy";
		private static final String KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_DOCUMENT_BOX = "OptionalExtensionExternalDeviceRestrictionOnDocumentBox";
		private static final String KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_FAX = "OptionalExtensionExternalDeviceRestrictionOnFax";
		private static final String KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_SCANNER = "OptionalExtensionExternalDeviceRestrictionOnScanner";
		private static final String KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_PRINTER = "OptionalExtensionExternalDeviceRestrictionOnPrinter";
		private static final String KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_BROWSER = "OptionalExtensionExternalDeviceRestrictionOnBrowser";
		private static final String KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_EXTENSION1 = "OptionalExtensionExternalDeviceRestrictionOnExtension1";
		private static final String KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_EXTENSION2 = "OptionalExtensionExternalDeviceRestrictionOnExtension2";
		private static final String KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_EXTENSION3 = "OptionalExtensionExternalDeviceRestrictionOnExtension3";

		/**
		 * Gets userAuthenticationMethod.
		 *
		 * @return userAuthenticationMethod value
		 */
		public String getUserAuthenticationMethod() {
			// Returns whatever getStringValue yields for this key; this class does no parsing,
			// trimming or defaulting, so the caller sees the value exactly as the inherited
			// accessor returns it.
			return getStringValue(KEY_USER_AUTHENTICATION_METHOD);
		}

		/**
		 * Gets OptionalCounterType.
		 *
		 * @return OptionalCounterType value
		 */
		public String getOptionalCounterType() {
			// Performs a fresh lookup on every call instead of caching, so repeated calls read the
			// map again each time.
			return getStringValue(KEY_OPTIONAL_COUNTER_TYPE);
		}

		/**
		 * Gets ExtensionExternalDeviceSetting.
		 *
		 * @return ExtensionExternalDeviceSetting value
		 */
		public Integer getExtensionExternalDeviceSetting() {
			// The return type is Integer rather than int, so the inherited accessor's result is
			// passed on unboxed; a caller that assigns it to an int variable unboxes it and must
			// allow for a possible null.
			return getNumberValue(KEY_EXTENSION_EXTERNAL_DEVICE_SETTING);
		}

		/**
		 * Gets OptionalUserCodeRestrictionOnCopy.
		 *
		 * @return OptionalUserCodeRestrictionOnCopy value
		 */
		public String getOptionalUserCodeRestrictionOnCopy() {
			// The user code family's getters from here on all follow one pattern: one key
			// constant, one getStringValue call, no other logic. Keeping each getter paired with
			// its own constant is what ties the method name to the right response field.
			return getStringValue(KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_COPY);
		}

		/**
		 * Gets OptionalUserCodeRestrictionOnDocumentBox.
		 *
		 * @return OptionalUserCodeRestrictionOnDocumentBox value
		 */
		public String getOptionalUserCodeRestrictionOnDocumentBox() {
			// Reads the DocumentBox entry of the user code family; a wrong constant here would
			// silently return another target's value with no error.
			return getStringValue(KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_DOCUMENT_BOX);
		}

		/**
		 * Gets OptionalUserCodeRestrictionOnFax.
		 *
		 * @return OptionalUserCodeRestrictionOnFax value
		 */
		public String getOptionalUserCodeRestrictionOnFax() {
			// Same single-lookup pattern, for the Fax target of the user code family.
			return getStringValue(KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_FAX);
		}

		/**
		 * Gets OptionalUserCodeRestrictionOnScanner.
		 *
		 * @return OptionalUserCodeRestrictionOnScanner value
		 */
		public String getOptionalUserCodeRestrictionOnScanner() {
			return getStringValue(KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_SCANNER);
		}

		/**
		 * Gets OptionalUserCodeRestrictionOnPrinter.
		 *
		 * @return OptionalUserCodeRestrictionOnPrinter value
		 */
		public String getOptionalUserCodeRestrictionOnPrinter() {
			return getStringValue(KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_PRINTER);
		}

		/**
		 * Gets OptionalUserCodeRestrictionOnBrowser.
		 *
		 * @return OptionalUserCodeRestrictionOnBrowser value
		 */
		public String getOptionalUserCodeRestrictionOnBrowser() {
			return getStringValue(KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_BROWSER);
		}

		/**
		 * Gets OptionalUserCodeRestrictionOnExtension1.
		 *
		 * @return OptionalUserCodeRestrictionOnExtension1 value
		 */
		public String getOptionalUserCodeRestrictionOnExtension1() {
			return getStringValue(KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_EXTENSION1);
		}

		/**
		 * Gets OptionalUserCodeRestrictionOnExtension2.
		 *
		 * @return OptionalUserCodeRestrictionOnExtension2 value
		 */
		public String getOptionalUserCodeRestrictionOnExtension2() {
			return getStringValue(KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_EXTENSION2);
		}

		/**
		 * Gets OptionalUserCodeRestrictionOnExtension3.
		 *
		 * @return OptionalUserCodeRestrictionOnExtension3 value
		 */
		public String getOptionalUserCodeRestrictionOnExtension3() {
			return getStringValue(KEY_OPTIONAL_USER_CODE_RESTRICTION_ON_EXTENSION3);
		}

		/**
		 * Gets OptionalCounterRestrictionOnCopy.
		 *
		 * @return OptionalCounterRestrictionOnCopy value
		 */
		public String getOptionalCounterRestrictionOnCopy() {
			// Start of the counter family getters, which mirror the user code getters one for one
			// with the counter key of the same target.
			return getStringValue(KEY_OPTIONAL_COUNTER_RESTRICTION_ON_COPY);
		}

		/**
		 * Gets OptionalCounterRestrictionOnDocumentBox.
		 *
		 * @return OptionalCounterRestrictionOnDocumentBox value
		 */
		public String getOptionalCounterRestrictionOnDocumentBox() {
			return getStringValue(KEY_OPTIONAL_COUNTER_RESTRICTION_ON_DOCUMENT_BOX);
		}

		/**
		 * Gets OptionalCounterRestrictionOnFax.
		 *
		 * @return OptionalCounterRestrictionOnFax value
		 */
		public String getOptionalCounterRestrictionOnFax() {
			return getStringValue(KEY_OPTIONAL_COUNTER_RESTRICTION_ON_FAX);
		}

		/**
		 * Gets OptionalCounterRestrictionOnScanner.
		 *
		 * @return OptionalCounterRestrictionOnScanner value
		 */
		public String getOptionalCounterRestrictionOnScanner() {
			return getStringValue(KEY_OPTIONAL_COUNTER_RESTRICTION_ON_SCANNER);
		}

		/**
		 * Gets OptionalCounterRestrictionOnPrinter.
		 *
		 * @return OptionalCounterRestrictionOnPrinter value
		 */
		public String getOptionalCounterRestrictionOnPrinter() {
			return getStringValue(KEY_OPTIONAL_COUNTER_RESTRICTION_ON_PRINTER);
		}

		/**
		 * Gets OptionalCounterRestrictionOnBrowser.
		 *
		 * @return OptionalCounterRestrictionOnBrowser value
		 */
		public String getOptionalCounterRestrictionOnBrowser() {
			// Browser entry of the counter family; like its neighbours it returns a String and
			// leaves interpretation to the caller.
			return getStringValue(KEY_OPTIONAL_COUNTER_RESTRICTION_ON_BROWSER);
		}

		/**
		 * Gets OptionalCounterRestrictionOnExtension1.
		 *
		 * @return OptionalCounterRestrictionOnExtension1 value
		 */
		public String getOptionalCounterRestrictionOnExtension1() {
			return getStringValue(KEY_OPTIONAL_COUNTER_RESTRICTION_ON_EXTENSION1);
		}

		/**
		 * Gets OptionalCounterRestrictionOnExtension2.
		 *
		 * @return OptionalCounterRestrictionOnExtension2 value
		 */
		public String getOptionalCounterRestrictionOnExtension2() {
			return getStringValue(KEY_OPTIONAL_COUNTER_RESTRICTION_ON_EXTENSION2);
		}

		/**
		 * Gets OptionalCounterRestrictionOnExtension3.
		 *
		 * @return OptionalCounterRestrictionOnExtension3 value
		 */
		public String getOptionalCounterRestrictionOnExtension3() {
			return getStringValue(KEY_OPTIONAL_COUNTER_RESTRICTION_ON_EXTENSION3);
		}

		/**
		 * Gets OptionalKeyCounterRestrictionOnCopy.
		 *
		 * @return OptionalKeyCounterRestrictionOnCopy value
		 */
		public String getOptionalKeyCounterRestrictionOnCopy() {
			// Start of the key counter family getters, again nine in the same target order as the
			// other families.
			return getStringValue(KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_COPY);
		}

		/**
		 * Gets OptionalKeyCounterRestrictionOnDocumentBox.
		 *
		 * @return OptionalKeyCounterRestrictionOnDocumentBox value
		 */
		public String getOptionalKeyCounterRestrictionOnDocumentBox() {
			return getStringValue(KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_DOCUMENT_BOX);
		}

		/**
		 * Gets OptionalKeyCounterRestrictionOnFax.
		 *
		 * @return OptionalKeyCounterRestrictionOnFax value
		 */
		public String getOptionalKeyCounterRestrictionOnFax() {
			return getStringValue(KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_FAX);
		}

		/**
		 * Gets OptionalKeyCounterRestrictionOnScanner.
		 *
		 * @return OptionalKeyCounterRestrictionOnScanner value
		 */
		public String getOptionalKeyCounterRestrictionOnScanner() {
			return getStringValue(KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_SCANNER);
		}

		/**
		 * Gets OptionalKeyCounterRestrictionOnPrinter.
		 *
		 * @return OptionalKeyCounterRestrictionOnPrinter value
		 */
		public String getOptionalKeyCounterRestrictionOnPrinter() {
			return getStringValue(KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_PRINTER);
		}

		/**
		 * Gets OptionalKeyCounterRestrictionOnBrowser.
		 *
		 * @return OptionalKeyCounterRestrictionOnBrowser value
		 */
		public String getOptionalKeyCounterRestrictionOnBrowser() {
			// Browser entry of the key counter family, read through getStringValue like the rest
			// of the family.
			return getStringValue(KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_BROWSER);
		}

		/**
		 * Gets OptionalKeyCounterRestrictionOnExtension1.
		 *
		 * @return OptionalKeyCounterRestrictionOnExtension1 value
		 */
		public String getOptionalKeyCounterRestrictionOnExtension1() {
			return getStringValue(KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_EXTENSION1);
		}

		/**
		 * Gets OptionalKeyCounterRestrictionOnExtension2.
		 *
		 * @return OptionalKeyCounterRestrictionOnExtension2 value
		 */
		public String getOptionalKeyCounterRestrictionOnExtension2() {
			return getStringValue(KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_EXTENSION2);
		}

		/**
		 * Gets OptionalKeyCounterRestrictionOnExtension3.
		 *
		 * @return OptionalKeyCounterRestrictionOnExtension3 value
		 */
		public String getOptionalKeyCounterRestrictionOnExtension3() {
			return getStringValue(KEY_OPTIONAL_KEY_COUNTER_RESTRICTION_ON_EXTENSION3);
		}

		/**
		 * Gets OptionalExtensionExternalDeviceRestrictionOnCopy.
		 *
		 * @return OptionalExtensionExternalDeviceRestrictionOnCopy value
		 */
		public String getOptionalExtensionExternalDeviceRestrictionOnCopy() {
			// Start of the extension external device family getters; each returns a String per
			// target, unlike the single Integer returned by getExtensionExternalDeviceSetting.
			return getStringValue(KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_COPY);
		}

		/**
		 * Gets OptionalExtensionExternalDeviceRestrictionOnDocumentBox.
		 *
		 * @return OptionalExtensionExternalDeviceRestrictionOnDocumentBox value
		 */
		public String getOptionalExtensionExternalDeviceRestrictionOnDocumentBox() {
			return getStringValue(KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_DOCUMENT_BOX);
		}

		/**
		 * Gets OptionalExtensionExternalDeviceRestrictionOnFax.
		 *
		 * @return OptionalExtensionExternalDeviceRestrictionOnFax value
		 */
		public String getOptionalExtensionExternalDeviceRestrictionOnFax() {
			return getStringValue(KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_FAX);
		}

		/**
		 * Gets OptionalExtensionExternalDeviceRestrictionOnScanner.
		 *
		 * @return OptionalExtensionExternalDeviceRestrictionOnScanner value
		 */
		public String getOptionalExtensionExternalDeviceRestrictionOnScanner() {
			return getStringValue(KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_SCANNER);
		}

		/**
		 * Gets OptionalExtensionExternalDeviceRestrictionOnPrinter.
		 *
		 * @return OptionalExtensionExternalDeviceRestrictionOnPrinter value
		 */
		public String getOptionalExtensionExternalDeviceRestrictionOnPrinter() {
			return getStringValue(KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_PRINTER);
		}

		/**
		 * Gets OptionalExtensionExternalDeviceRestrictionOnBrowser.
		 *
		 * @return OptionalExtensionExternalDeviceRestrictionOnBrowser value
		 */
		public String getOptionalExtensionExternalDeviceRestrictionOnBrowser() {
			return getStringValue(KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_BROWSER);
		}

		/**
		 * Gets OptionalExtensionExternalDeviceRestrictionOnExtension1.
		 *
		 * @return OptionalExtensionExternalDeviceRestrictionOnExtension1 value
		 */
		public String getOptionalExtensionExternalDeviceRestrictionOnExtension1() {
			return getStringValue(KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_EXTENSION1);
		}

		/**
		 * Gets OptionalExtensionExternalDeviceRestrictionOnExtension2.
		 *
		 * @return OptionalExtensionExternalDeviceRestrictionOnExtension2 value
		 */
		public String getOptionalExtensionExternalDeviceRestrictionOnExtension2() {
			return getStringValue(KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_EXTENSION2);
		}

		/**
		 * Gets OptionalExtensionExternalDeviceRestrictionOnExtension3.
		 *
		 * @return OptionalExtensionExternalDeviceRestrictionOnExtension3 value
		 */
		public String getOptionalExtensionExternalDeviceRestrictionOnExtension3() {
			// Last getter of the fourth family. Any new field added to Settings needs both a key
			// constant above and a getter like this one, because nothing maps keys to getters
			// automatically.
			return getStringValue(KEY_OPTIONAL_EXTENSION_EXTERNAL_DEVICE_RESTRICTION_ON_EXTENSION3);
		}

		/**
		 * Constructor.
		 *
		 * @param object
		 *            values of the element (key: element name, value: value)
		 */
		public Settings(Map<String, Object> object) {
			// The nested map from getSettings is handed to Element here; since the constructor is
			// public, Settings can also be built directly from any map holding these keys, not
			// only from a response body.
			super(object);
		}
	}
}
