/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.Element;
import jp.co.velralio.ssdk.library.wrapper.common.ResponseBody;

/** The device information. */
public class GetDeviceInfoResponseBody extends Element implements ResponseBody {

    GetDeviceInfoResponseBody(Map<String, Object> values) {
        super(values);
    }

    public DeviceDescription getDeviceDescription() {
        Map<String, Object> description = getObjectValue("deviceDescription");
        return description == null ? null : new DeviceDescription(description);
    }

    public static class DeviceDescription extends Element {

        DeviceDescription(Map<String, Object> values) {
            super(values);
        }

        public String getSerialNumber() {
            return getStringValue("serialNumber");
        }
    }
}
