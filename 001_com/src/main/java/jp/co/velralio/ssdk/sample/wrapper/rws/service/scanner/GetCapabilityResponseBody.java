/*
 * Presents the map-based body of a scanner capability response as typed read-only views. Each
 * getter looks up one key through the inherited Element helpers and wraps the nested map in a new
 * view object, returning null when that lookup yields null. The job-status capability further
 * splits into four per-phase views that each expose only a jobStatus string list. Views are
 * rebuilt on every call and read straight from the source map, so nothing is cached.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.rws.service.scanner.Capability;

import jp.co.velralio.ssdk.library.wrapper.common.CapabilityElement;
import jp.co.velralio.ssdk.library.wrapper.common.Element;
import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;

public class GetCapabilityResponseBody extends Element implements ResponseBody {

	private static final String KEY_JOB_SETTING_CAPABILITY = "jobSettingCapability";
	private static final String KEY_JOB_STATUS_SETTING_CAPABILITY = "jobStatusSettingCapability";
	
	/**
	 * Package-private, so only code in this package can build a response body from a raw map.
	 */
	GetCapabilityResponseBody(Map<String, Object> src) {
		super(src);
	}
	
	/**
	 * Returns a fresh Capability on each call, so identity comparisons between two calls never
	 * match.
	 */
	public Capability getJobSettingCapability() {
		Map<String, Object> elm = getObjectValue(KEY_JOB_SETTING_CAPABILITY);
		return elm == null ? null : new Capability(elm);
	}
	
	public JobStatusSettingCapability getJobStatusSettingCapability() {
		Map<String, Object> elm = getObjectValue(KEY_JOB_STATUS_SETTING_CAPABILITY);
		return elm == null ? null : new JobStatusSettingCapability(elm);
	}
	
	/**
	 * Declared as an inner class, so each instance holds a reference to its enclosing response
	 * body.
	 */
	public class JobStatusSettingCapability extends CapabilityElement {
		
		private static final String KEY_JOB_STATUS   = "jobStatus";
		private static final String KEY_SCANNING_INFO = "scanningInfo";
		private static final String KEY_FILING_INFO = "filingInfo";
		private static final String KEY_OCRING_INFO = "ocringInfo";
		private static final String KEY_SENDING_INFO = "sendingInfo";


		JobStatusSettingCapability(Map<String, Object> src) {
			super(src);
		}

		/**
		 * Hands back whatever getArrayValue yields for jobStatus, with no null guard or copying
		 * here.
		 */
		public List<String> getJobStatus() {
			return getArrayValue(KEY_JOB_STATUS);
		}

		public ScanningInfo getScanningInfo() {
			Map<String, Object> elm = getObjectValue(KEY_SCANNING_INFO);
			return elm == null ? null : new ScanningInfo(elm);
		}

		public FilingInfo getFilingInfo() {
			Map<String, Object> elm = getObjectValue(KEY_FILING_INFO);
			return elm == null ? null : new FilingInfo(elm);
		}

		public OcringInfo getOcringInfo() {
			Map<String, Object> elm = getObjectValue(KEY_OCRING_INFO);
			return elm == null ? null : new OcringInfo(elm);
		}

		public SendingInfo getSendingInfo() {
			Map<String, Object> elm = getObjectValue(KEY_SENDING_INFO);
			return elm == null ? null : new SendingInfo(elm);
		}
	}

	/**
	 * This and the next three classes differ only in name, and each reads jobStatus from its own
	 * submap, independent of the top-level list.
	 */
	public class ScanningInfo extends CapabilityElement {
		private static final String KEY_JOB_STATUS   = "jobStatus";


		ScanningInfo(Map<String, Object> src) {
			super(src);
		}

		public List<String> getJobStatus() {
			return getArrayValue(KEY_JOB_STATUS);
		}
	}

	public class FilingInfo extends CapabilityElement {
		private static final String KEY_JOB_STATUS   = "jobStatus";


		FilingInfo(Map<String, Object> src) {
			super(src);
		}

		public List<String> getJobStatus() {
			return getArrayValue(KEY_JOB_STATUS);
		}
	}

	public class OcringInfo extends CapabilityElement {
		private static final String KEY_JOB_STATUS   = "jobStatus";


		OcringInfo(Map<String, Object> src) {
			super(src);
		}

		public List<String> getJobStatus() {
			return getArrayValue(KEY_JOB_STATUS);
		}
	}

	public class SendingInfo extends CapabilityElement {
		private static final String KEY_JOB_STATUS   = "jobStatus";


		SendingInfo(Map<String, Object> src) {
			super(src);
		}

		public List<String> getJobStatus() {
			return getArrayValue(KEY_JOB_STATUS);
		}
	}
	
	
}
