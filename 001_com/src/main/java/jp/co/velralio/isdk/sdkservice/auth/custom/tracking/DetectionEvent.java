/*
 * Holds one counted job event from a REST API response. decode stores the raw JSON string and its
 * count type, then reads the keys that belong to that type into fields: required keys through
 * getString/getInt, optional keys only when present. Custom serialization writes just the count
 * type and the raw JSON, and readObject runs decode again, so every field, transient or not, is
 * rebuilt from that string. The getters expose the parsed values, with -1, 0 or null left in any
 * field the type does not carry or that parsing did not reach.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コード検知/カウントイベント詳細.
 */
public class DetectionEvent implements Serializable {

    /**
     * Fixed stream class identifier; the stream body is defined by writeObject and readObject, not
     * by the field list.
     */
    private static final long serialVersionUID = -2335740958781564318L;

    /** 元のJSON文字列. */
    private String json = null;

    /** カウントタイプ. */
    private int countType = -1;

    /** コピーのカウントタイプ. */
    public static final int COUNT_TYPE_COPY = 0;

    /** スキャンのカウントタイプ. */
    public static final int COUNT_TYPE_SCAN = 1;

    /** プリントのカウントタイプ. */
    public static final int COUNT_TYPE_PRINT = 2;

    /** ファクスの送信カウントタイプ. */
    public static final int COUNT_TYPE_FAX_SEND = 3;

    /** ファクスの受信カウントタイプ. */
    public static final int COUNT_TYPE_FAX_RECEIVE = 4;

    /** ステープラーのカウントタイプ. */
    public static final int COUNT_TYPE_STAPLE = 5;

    /** 検知したページ数. */
    private int count = -1;

    /** カラーモード. */
    private String colorMode = null;

    /** 両面印刷モード. */
    private String duplexMode = null;

    /** 用紙サイズ. */
    private String paperSize = null;

    /** スキャンサイズ. */
    private String scanSize = null;

    /** 用紙種類. */
    private String paperKind = null;

    /** 回線種別. */
    private String lineType = null;

    /** 送信時間. */
    private int sendTime = -1;

    /** 送信回数. */
    private int sendCount = -1;

    /** ユーザーID. */
    private String userId = null;

    /** 課金情報コード. */
    private transient String billingCode = null;

    /** 課金情報ラベル. */
    private transient String billingCodeLabel = null;

    /** 紙幅. */
    private transient int paperWidth = 0;

    /** 紙長. */
    private transient int paperLength = 0;

    /** 片面/両面コピーのモード. */
    private transient String bothSides = null;

    /** ジョブ履歴ID. */
    private transient String jobHistoryId = null;

    /** 課金情報メニューID. */
    private transient String productId = null;

    /**
     * REST APIからのJSONデータを読み込みます.
     * @param countType COUNT_TYPE_XXX カウントタイプ
     * @param jsonObject JSONOBject 詳細情報を持ったJSON
     */
    public DetectionEvent(int countType, JSONObject jsonObject) {

        // Converting to a string and reparsing gives decode its own JSONObject, so the userID
        // masking done there for logging never touches the caller's object.
        decode(countType, jsonObject.toString());
    }

    /**
     * jsonから通知オブジェクトを生成.
     * @param countType カウントタイプ
     * @param str json文字列
     */
    private void decode(int countType, String str) {

        // Both are stored before parsing, so even if a required key is missing, the raw text and
        // type still serialize and can be decoded again.
        json = str;
        this.countType = countType;

        // Any JSONException ends parsing at the failing key: fields assigned before it keep their
        // values and the rest keep their defaults. For example, a copy event lacking duplexMode
        // yields userId, count and colorMode set, while duplexMode, paperSize and paperKind stay
        // null.
        try {
            JSONObject jsonObject = new JSONObject(str);

            // A countType matching none of the COUNT_TYPE constants takes no branch, so all fields
            // keep their defaults and only the log line runs.
            if (countType == COUNT_TYPE_COPY) {
                // userID and count are required for every type; getString and getInt throw
                // JSONException when the key is absent.
                userId = jsonObject.getString("userID");
                count = jsonObject.getInt("count");
                colorMode = jsonObject.getString("colorMode");
                duplexMode = jsonObject.getString("duplexMode");
                paperSize = jsonObject.getString("paperSize");
                paperKind = jsonObject.getString("paperType");

                // Optional keys are read only when present, so an absent billingCode leaves null
                // rather than aborting the decode.
                if (jsonObject.has("billingCode")) {
                    billingCode = jsonObject.getString("billingCode");
                }

                if (jsonObject.has("billingCodeLabel")) {
                    billingCodeLabel = jsonObject.getString("billingCodeLabel");
                }

                if (jsonObject.has("paperWidth")) {
                    paperWidth = jsonObject.getInt("paperWidth");
                }

                if (jsonObject.has("paperLength")) {
                    paperLength = jsonObject.getInt("paperLength");
                }

                if (jsonObject.has("bothSides")) {
                    bothSides = jsonObject.getString("bothSides");
                }

                // productId is normalised: an absent key or an empty-string value leaves null, "0"
                // becomes an empty string, JSON null becomes null, and anything else is read with
                // getString, e.g. "A1" stays "A1".
                if (jsonObject.has("productId") && !jsonObject.get("productId").equals("")) {
                    if (jsonObject.get("productId").equals("0")) {
                        productId = "";
                    } else if (jsonObject.get("productId") == JSONObject.NULL) {
                        productId = null;
                    } else {
                        productId = jsonObject.getString("productId");
                    }
                }

            } else if (countType == COUNT_TYPE_SCAN) {
                userId = jsonObject.getString("userID");
                count = jsonObject.getInt("count");
                colorMode = jsonObject.getString("colorMode");
                // scanSize is read only for scan events; copy and print use paperSize instead.
                scanSize = jsonObject.getString("scanSize");

                if (jsonObject.has("billingCode")) {
                    billingCode = jsonObject.getString("billingCode");
                }

                if (jsonObject.has("billingCodeLabel")) {
                    billingCodeLabel = jsonObject.getString("billingCodeLabel");
                }

                if (jsonObject.has("productId") && !jsonObject.get("productId").equals("")) {
                    if (jsonObject.get("productId").equals("0")) {
                        productId = "";
                    } else if (jsonObject.get("productId") == JSONObject.NULL) {
                        productId = null;
                    } else {
                        productId = jsonObject.getString("productId");
                    }
                }

            } else if (countType == COUNT_TYPE_PRINT) {
                userId = jsonObject.getString("userID");
                count = jsonObject.getInt("count");
                colorMode = jsonObject.getString("colorMode");
                duplexMode = jsonObject.getString("duplexMode");
                paperSize = jsonObject.getString("paperSize");
                paperKind = jsonObject.getString("paperType");

                if (jsonObject.has("billingCode")) {
                    billingCode = jsonObject.getString("billingCode");
                }

                if (jsonObject.has("billingCodeLabel")) {
                    billingCodeLabel = jsonObject.getString("billingCodeLabel");
                }

                if (jsonObject.has("paperWidth")) {
                    paperWidth = jsonObject.getInt("paperWidth");
                }

                if (jsonObject.has("paperLength")) {
                    paperLength = jsonObject.getInt("paperLength");
                }

                if (jsonObject.has("bothSides")) {
                    bothSides = jsonObject.getString("bothSides");
                }

                // jobHistoryId is read only for print events, and an empty-string value is treated
                // like an absent key, leaving null.
                if (jsonObject.has("jobHistoryId") && !jsonObject.get("jobHistoryId").equals("")) {
                    jobHistoryId = jsonObject.getString("jobHistoryId");
                }

                // Same productId normalisation as in the copy and scan branches.
                if (jsonObject.has("productId") && !jsonObject.get("productId").equals("")) {
                    if (jsonObject.get("productId").equals("0")) {
                        productId = "";
                    } else if (jsonObject.get("productId") == JSONObject.NULL) {
                        productId = null;
                    } else {
                        productId = jsonObject.getString("productId");
                    }
                }

            } else if (countType == COUNT_TYPE_FAX_SEND) {
                // Fax send carries no paper or colour keys; txCount and txTime fill sendCount and
                // sendTime, which stay -1 for all other types.
                userId = jsonObject.getString("userID");
                count = jsonObject.getInt("count");
                sendCount = jsonObject.getInt("txCount");
                sendTime = jsonObject.getInt("txTime");
                lineType = jsonObject.getString("lineType");

                if (jsonObject.has("billingCode")) {
                    billingCode = jsonObject.getString("billingCode");
                }

                if (jsonObject.has("billingCodeLabel")) {
                    billingCodeLabel = jsonObject.getString("billingCodeLabel");
                }

            } else if (countType == COUNT_TYPE_FAX_RECEIVE) {
                // Fax receive reads the copy-like paper keys plus lineType, but no bothSides or
                // productId.
                userId = jsonObject.getString("userID");
                count = jsonObject.getInt("count");
                colorMode = jsonObject.getString("colorMode");
                duplexMode = jsonObject.getString("duplexMode");
                paperSize = jsonObject.getString("paperSize");
                paperKind = jsonObject.getString("paperType");
                lineType = jsonObject.getString("lineType");

                if (jsonObject.has("billingCode")) {
                    billingCode = jsonObject.getString("billingCode");
                }

                if (jsonObject.has("billingCodeLabel")) {
                    billingCodeLabel = jsonObject.getString("billingCodeLabel");
                }

                if (jsonObject.has("paperWidth")) {
                    paperWidth = jsonObject.getInt("paperWidth");
                }

                if (jsonObject.has("paperLength")) {
                    paperLength = jsonObject.getInt("paperLength");
                }

            } else if (countType == COUNT_TYPE_STAPLE) {
                // Staple events read only the user, the count and the billing pair.
                userId = jsonObject.getString("userID");
                count = jsonObject.getInt("count");

                if (jsonObject.has("billingCode")) {
                    billingCode = jsonObject.getString("billingCode");
                }

                if (jsonObject.has("billingCodeLabel")) {
                    billingCodeLabel = jsonObject.getString("billingCodeLabel");
                }
            }

            // Masking happens on the local JSONObject after all fields are read, so userId and the
            // stored json keep the real value; an empty userID is logged unchanged.
            if (jsonObject.has("userID") && (userId != null) && (userId.length() > 0)) {
                jsonObject.put("userID", "****");
            }

            // Reached only when parsing succeeded; a failure logs the exception text instead.
            Log.i("SdkServ", "TRK:DTC:json : " + jsonObject.toString());

        } catch (JSONException e) {
            Log.w("SdkServ", "TRK:DTC:" + e.toString());
        }
    }

    /**
     * 通知オブジェクトをbyte列へシリアライズ.
     * @param out 書き出し先出力ストリーム
     * @throws IOException 書き出し中の例外
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only the count type and the raw JSON are written, with no defaultWriteObject call;
        // writeUTF limits the encoded JSON to 65535 bytes.
        out.writeInt(countType);
        out.writeUTF(json);
    }

    /**
     * byte列から通知オブジェクトを復元.
     * @param in 読み込み元入力ストリーム
     * @throws IOException 読み込み中の例外
     */
    private void readObject(ObjectInputStream in) throws IOException {

        // Reads the two values in the order writeObject wrote them and replays decode, which
        // reparses the JSON and sets every field again, including the transient ones.
        decode(in.readInt(), in.readUTF());
    }

    /* getter*/
    /**
     * getter.
     * @return the countType
     */
    public int getCountType() {
        // The type passed at construction, even when it matches no COUNT_TYPE constant.
        return countType;
    }

    /**
     * getter.
     * @return the count
     */
    public int getCount() {
        // -1 when the count key was not reached.
        return count;
    }

    /**
     * getter.
     * @return the colorMode
     */
    public String getColorMode() {
        return colorMode;
    }

    /**
     * getter.
     * @return the duplexMode
     */
    public String getDuplexMode() {
        return duplexMode;
    }

    /**
     * getter.
     * @return the paperSize
     */
    public String getPaperSize() {
        return paperSize;
    }

    /**
     * getter.
     * @return the scanSize
     */
    public String getScanSize() {
        // Set only for scan events; null otherwise.
        return scanSize;
    }

    /**
     * getter.
     * @return the paperKind
     */
    public String getPaperKind() {
        return paperKind;
    }

    /**
     * getter.
     * @return the lineType
     */
    public String getLineType() {
        // Set only for fax send and fax receive events.
        return lineType;
    }

    /**
     * getter.
     * @return the sendTime
     */
    public int getSendTime() {
        // Set only for fax send; -1 otherwise.
        return sendTime;
    }

    /**
     * getter.
     * @return the sendCount
     */
    public int getSendCount() {
        return sendCount;
    }

    /**
     * getter.
     * @return the userId
     */
    public String getUserId() {
        // The unmasked user ID; masking applies only to the logged copy.
        return userId;
    }

    /**
     * 課金情報コードのgetter.
     * @return 課金情報コード
     */
    public String getBillingCode() {
        // Optional for every count type; null when the key is absent.
        return billingCode;
    }

    /**
     * 課金情報ラベルのgetter.
     * @return 課金情報ラベル
     */
    public String getBillingCodeLabel() {
        return billingCodeLabel;
    }

    /**
     * プロパティ paperWidth を取得します.
     * @return paperWidth
     */
    public int getPaperWidth() {
        // Read for copy, print and fax receive when present; 0 otherwise.
        return paperWidth;
    }

    /**
     * プロパティ paperLength を取得します.
     * @return paperLength
     */
    public int getPaperLength() {
        return paperLength;
    }

    /**
     * getter.
     * @return the bothSides
     */
    public String getBothSides() {
        // Read only for copy and print; null otherwise.
        return bothSides;
    }

    /**
     * getter.
     * @return the jobHistoryId
     */
    public String getJobHistoryId() {
        return jobHistoryId;
    }

    /**
     * getter.
     * @return the productId
     */
    public String getProductId() {
        // Null, an empty string or an identifier, following the normalisation in decode; an empty
        // string marks a "0" value.
        return productId;
    }
}
