/*
 * Tells the json-simple parser which collections to build: JSON arrays become LinkedList and
 * objects become LinkedHashMap, so object keys keep the order they had in the parsed text.
 */
package com.obvaren.gespage.impl.tools;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;

public class OGespageContainerFactory implements ContainerFactory {
    @SuppressWarnings("unchecked")
    public List creatArrayContainer() {
        return new LinkedList();
    }

    @SuppressWarnings("unchecked")
    public Map createObjectContainer() {
        return new LinkedHashMap();
    }
}
