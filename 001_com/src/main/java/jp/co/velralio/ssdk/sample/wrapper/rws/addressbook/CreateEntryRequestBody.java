/*
 * Request body for registering an address book entry. The Entry's value map is encoded to JSON by
 * the library encoder and declared as UTF-8 JSON content.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.library.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.library.wrapper.common.Utils;
import jp.co.velralio.ssdk.library.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.library.wrapper.json.JsonUtils;
import jp.co.velralio.ssdk.sample.wrapper.log.Logger;

/**
 * 
 * 宛先登録(Itemsなし)リクエストです。
 * 
 */
public class CreateEntryRequestBody extends Entry implements RequestBody {

	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
	private static final String PREFIX = "addressBook:CreateEntryReq:";

	/**
	 * Constructs the Entry Object.
	 */
	public CreateEntryRequestBody() {
		// Starts from a new, empty HashMap, so the entry begins with no values.
		super(new HashMap<String, Object>());
	}

	public CreateEntryRequestBody(Map<String, Object> values) {
		super(values);
	}

	@Override
	public String toEntityString() {
		try {
			return JsonUtils.getEncoder().encode(values);
		} catch (EncodedException e) {
			// An encoding failure is logged as a warning with the addressBook:CreateEntryReq:
			// prefix and not rethrown, so the caller still receives a body.
			Logger.warn(Utils.getTagName(), PREFIX + e.toString());
		}
		// Reached only after a logged encoding failure, in which case an empty JSON object is
		// sent.
		return "{}";
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}

}
