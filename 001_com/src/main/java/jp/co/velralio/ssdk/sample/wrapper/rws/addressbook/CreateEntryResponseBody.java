/*
 * Response body for an entry registration that exposes the returned values through Entry. Its
 * package-private constructor limits creation to this package.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;
import jp.co.velralio.ssdk.library.wrapper.rws.addressbook.Entry;

/**
 * 
 * 宛先登録(Itemsなし)レスポンスです。
 * 
 */
public class CreateEntryResponseBody extends Entry implements ResponseBody {

	CreateEntryResponseBody(Map<String, Object> values) {
		super(values);
	}
}
