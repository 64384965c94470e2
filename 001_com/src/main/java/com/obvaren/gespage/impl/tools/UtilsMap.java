/*
 * Recursively merges newMap into original, changing original in place and returning it.
 */
package com.obvaren.gespage.impl.tools;

import java.util.Map;

public class UtilsMap {

    public static Map deepMerge(Map original, Map newMap) {

        Map result;

        // If either map is null, the other is returned as is, without a copy.
        if (original == null) {
            result = newMap;
        } else if (newMap == null) {
            result = original;
        } else {

            for (Object entryObject : newMap.entrySet()) {
                Map.Entry newEntry = (Map.Entry) entryObject;
                Object vObject = newEntry.getValue();
                // Recurses only when both sides hold a Map for this key. Otherwise the value from
                // newMap overwrites the old one, even if the old one was a nested map.
                if (vObject instanceof Map && original.get(newEntry.getKey()) instanceof Map) {
                    Map child = (Map) original.get(newEntry.getKey());
                    Map newChild = (Map) newMap.get(newEntry.getKey());
                    Map merged = deepMerge(child, newChild);
                    original.put(newEntry.getKey(), merged);
                } else {
                    original.put(newEntry.getKey(), newEntry.getValue());
                }
            }
            result = original;
        }

        return result;
    }

}
