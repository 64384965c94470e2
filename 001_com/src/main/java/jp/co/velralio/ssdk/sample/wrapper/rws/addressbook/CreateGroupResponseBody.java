/*
 * Response body for a group registration that wraps the returned value map as a Group. Only code
 * in this package can construct it.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;
import jp.co.velralio.ssdk.library.wrapper.rws.addressbook.Group;

/**
 * 
 * グループへの登録レスポンスです。
 * 
 */
public class CreateGroupResponseBody extends Group implements ResponseBody {

	CreateGroupResponseBody(Map<String, Object> values) {
		super(values);
	}
}
