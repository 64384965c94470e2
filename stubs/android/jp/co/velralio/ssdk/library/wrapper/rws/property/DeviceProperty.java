/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.property;

import android.os.Build;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.library.wrapper.common.BasicRestContext;
import jp.co.velralio.ssdk.library.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.library.wrapper.common.Request;
import jp.co.velralio.ssdk.library.wrapper.common.Response;

/** The device's properties: its description carries the serial number of this (Android) device. */
public class DeviceProperty {

    public DeviceProperty(BasicRestContext context) {
    }

    public Response<GetDeviceInfoResponseBody> getDeviceInfo(Request request) throws IOException, InvalidResponseException {
        Map<String, Object> description = new HashMap<>();
        description.put("serialNumber", Build.SERIAL);
        description.put("modelName", Build.MODEL);
        Map<String, Object> values = new HashMap<>();
        values.put("deviceDescription", description);
        return new Response<>(new RestResponse(200), new GetDeviceInfoResponseBody(values));
    }
}
