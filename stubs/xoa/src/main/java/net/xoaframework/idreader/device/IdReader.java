/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.idreader.device;

import java.util.Map;

import net.xoaframework.idreader.exception.InvalidValueException;

/** A card reader plugged into the device. */
public class IdReader {
    private final Map<String, String> deviceInfo;
    private final Map<String, Class<?>> option;
    private Map<String, Object> configuration;

    public IdReader(Map<String, String> deviceInfo, Map<String, Class<?>> option) {
        this.deviceInfo = deviceInfo;
        this.option = option;
    }

    public Map<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    public Map<String, Class<?>> getOption() {
        return option;
    }

    public void configure(Map<String, Object> configuration) throws InvalidValueException {
        this.configuration = configuration;
    }

    public Map<String, Object> getConfiguration() {
        return configuration;
    }
}
