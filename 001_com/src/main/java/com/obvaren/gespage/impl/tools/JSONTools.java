/*
 * Parses a JSON string into a Map with json-simple, letting OGespageContainerFactory pick the
 * container classes.
 */
package com.obvaren.gespage.impl.tools;

import com.obvaren.gespage.Logs.Logs;

import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSONTools {

	public static Map decode(final String data) {
		JSONParser parser = new JSONParser();
		OGespageContainerFactory containerFactory = new OGespageContainerFactory();

		try {
			return  (Map) parser.parse(data, containerFactory);
		} catch (ParseException e) {
			Logs.error("JSONTools", "decode", "body to parse: "+data);
			Logs.error("JSONTools", "decode", "ParseException: "+e.getMessage());
		} finally {
			// Runs on both the success and failure paths.
			parser.reset();
		}
		return null;
	}
	
}
