/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.copy.impl.service;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyRequestAttribute;
import jp.co.velralio.ssdk.sample.function.copy.attribute.CopyResponseException;

/** Turns the copier's capability into the request attributes it supports. */
public final class SupportedAttributeBuilder {

    private SupportedAttributeBuilder() {
    }

    public static Map<Class<? extends CopyRequestAttribute>, Object> getSupportedAttribute(Map<String, Object> capability)
            throws CopyResponseException {
        if (capability == null) {
            throw new CopyResponseException("no copy capability", null);
        }
        return new HashMap<>();
    }
}
