/*
 * Decodes JSON text into an instance of the requested class by handing both to JSONIC's
 * JSON.decode.
 */
package jp.co.velralio.ssdk.library.wrapper.json;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * 標準の{@link Decoder}実装です。
 */
class DefaultDecoder implements Decoder {
    
    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T decode(String json, Class<? extends T> clazz) throws DecodedException {
        try {
            return JSON.decode(json, clazz);
        } catch (JSONException e) {
            // Only the JSONIC failure message is carried into the DecodedException; the original
            // exception is not attached as the cause.
            throw new DecodedException(e.getMessage());
        }
    }
}
