/*
 * Builds the request body for adding an address book entry: the inherited values are serialized to
 * JSON each time the body text is requested, and it is labeled as UTF-8 JSON. Encoding failures
 * never reach the caller; they are logged as a warning and an empty JSON object is sent instead.
 */
package jp.co.velralio.ssdk.library.wrapper.rws.addressbook;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.library.wrapper.common.Utils;
import jp.co.velralio.ssdk.library.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.library.wrapper.json.JsonUtils;
import jp.co.velralio.ssdk.library.wrapper.log.Logger;

/**
 * アドレス帳にエントリーを登録する際、指定するエントリーの情報のRequestBody情報 です。<br>
 * エントリーの情報は、名称の文字列、または情報の値に応じた型を持つデータで構成されています。<br>
 * {@link CreateEntryRequestBody}クラスはエントリーの情報を Map<String, Object>で保持します。<br>
 * 本クラスで指定可能なプロパティの詳細は、ラッパーAPI仕様書を参照して下さい。<br>
 * 
 */
public class CreateEntryRequestBody extends Entry implements RequestBody {
    /**
     * 本メッセージのhead部分。
     */
    private static final String PREFIX = "addressBook:CreateEntryReq:";

    /**
     * ContentType JSON。
     */
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * {@link CreateEntryRequestBody}インスタンスを新規に生成します。
     * 
     */
    public CreateEntryRequestBody() {
        // Starts from an empty, mutable HashMap.
        super(new HashMap<String, Object>());
    }

    /**
     * 指定された情報を保持する{@link CreateEntryRequestBody}インスタンスを新規に生成します。
     * 
     * @param map
     *            エントリーの情報
     */
    public CreateEntryRequestBody(Map<String, Object> map) {
        super(map);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toEntityString() {
        try {
            // Encodes with the shared encoder from JsonUtils at each call, so the text reflects
            // the values at that moment.
            return JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            // PREFIX marks the warning as coming from this request, followed by the exception
            // text.
            Logger.warn(Utils.getTagName(), PREFIX + e.toString());
            // Falls back to an empty object so callers still get well-formed JSON.
            return "{}";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }
}
