/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.idreader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.xoaframework.idreader.device.IdReader;

public class IdReaderManager {
    private final Map<String, IdReader> readers = new ConcurrentHashMap<String, IdReader>();

    public IdReader getIdReader(String id) {
        return readers.get(id);
    }

    public void addIdReader(String id, IdReader reader) {
        readers.put(id, reader);
    }

    public void setUseRawKeyCodes(boolean useRawKeyCodes) {
    }

    public void setUseDefaultHIDCardReader(DefaultHIDReaderEnabledState state) {
    }
}
