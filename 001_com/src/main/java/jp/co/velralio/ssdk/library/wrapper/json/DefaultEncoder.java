/*
 * Turns any Java object into JSON text through JSONIC's JSON.encode and rethrows library failures
 * as EncodedException.
 */
package jp.co.velralio.ssdk.library.wrapper.json;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * 標準の{@link Encoder}実装です。
 */
class DefaultEncoder implements Encoder {

    /**
     * {@inheritDoc}
     */
    @Override
    public String encode(Object object) throws EncodedException {
        try {
            return JSON.encode(object);
        } catch (JSONException e) {
            // Only the failure message is kept; the JSONIC exception is not attached as the cause.
            throw new EncodedException(e.getMessage());
        }
    }
}
