package org.conqat.engine.commons.util;

import org.conqat.engine.core.core.ConQATException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Stand-in for the engine's JSON utilities, on jackson-databind. */
public class JsonUtils {

	/** Returns the object as indented JSON. */
	public static String serializeToJSONPrettyPrinted(Object object) throws ConQATException {
		try {
			return new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new ConQATException("Could not serialize to JSON", e);
		}
	}
}
