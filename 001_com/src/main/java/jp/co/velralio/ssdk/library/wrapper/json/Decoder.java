package jp.co.velralio.ssdk.library.wrapper.json;

/**
 * This interface decodes JSON String to a Java Object.
 */
public interface Decoder {
    
    /**
     * Decodes the JSON string into a Java object.
     * 
     * @param <T> The type of method return value.
     * @param json Decoding JSON Format String.
     * @param clazz Decoding type (Class).
     * @return Object decoded from the JSON string.
     * @throws DecodedException Thrown if the JSON Format is not decoded.
     */
    <T> T decode(String json, Class<? extends T> clazz) throws DecodedException;

}
