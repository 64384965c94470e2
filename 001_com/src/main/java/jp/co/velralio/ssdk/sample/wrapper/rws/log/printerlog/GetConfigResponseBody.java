package jp.co.velralio.ssdk.sample.wrapper.rws.log.printerlog;

import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.Element;
import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;

/**
 * サーバへのログ転送時刻やプリンターログ取得サービスで設定されている情報を取得するためのクラス<br>
 * This class is used to get the settings for the log transfer to the server
 * and the Printer Log Getting Service.
 *
 */
public class GetConfigResponseBody extends Element implements ResponseBody {
	
	/**
	 * These keys must match the field names in the response map exactly, since each getter looks
	 * its value up by them.
	 */
	private static final String KEY_TIMING = "timing";
    private static final String KEY_SVR_URL = "svrUrl";
    private static final String KEY_PORT_NUM = "portNum";
    private static final String KEY_CERT_SETTING = "certSetting";

    /**
     * Wraps the map as given; every getter reads from this map, so a key the response did not
     * include yields whatever Element returns for a missing key rather than a default.
     */
    public GetConfigResponseBody(Map<String, Object> map) {
        super(map);
    }
    
    /**
     * @return ログ転送タイミング / The log transfer timing.
     */
    public String getTiming() {
        return getStringValue(KEY_TIMING);
    }
    
    /**
     * @return 転送先サーバのURL / The URL of the destination server.
     */
    public String getSvrUrl() {
        return getStringValue(KEY_SVR_URL);
    }
    
    /**
     * @return 転送先サーバのポート番号 / The port number of the destination server.
     */
    public Integer getPortNum() {
        // Read as a number, not a string, so a port sent as text will not parse here.
        return getNumberValue(KEY_PORT_NUM);
    }
    
    /**
     * @return 証明書設定 / The certificate setting.
     */
    public String getCertSetting() {
        return getStringValue(KEY_CERT_SETTING);
    }

}
