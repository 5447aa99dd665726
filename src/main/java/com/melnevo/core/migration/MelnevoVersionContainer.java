package com.melnevo.core.migration;

import javax.ws.rs.InternalServerErrorException;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.melnevo.index.configuration.service.EProjectConfigurationVersion;

/**
 * Versioned XML form of stored objects: a root element whose {@code version} attribute names the version of the form
 * and whose {@code content} element holds the object's fields as child elements, e.g.
 * {@code <project-configuration version="V1"><content><id>a</id></content></project-configuration>}.
 */
public class MelnevoVersionContainer {

	/** Maps the content to objects through their fields. */
	private static final XmlMapper MAPPER = new XmlMapper();

	static {
		// Only fields are visible to the mapper, so the XML maps onto field names whatever
		// getters, setters or creators a type has.
		MAPPER.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
		MAPPER.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
	}

	/**
	 * Reads the object of the given type from its versioned XML form. The description names the content in error
	 * messages.
	 * 
	 * @throws InternalServerErrorException
	 *             if the XML is malformed, is of another version, or its content does not fit the type.
	 */
	public static <T> T fromXml(String xml, Class<T> type, EProjectConfigurationVersion version, String description) {
		try {
			// A missing version attribute reads as empty text rather than null, so such XML fails
			// the version check below.
			JsonNode container = MAPPER.readTree(xml);
			String foundVersion = container.path("version").asText();
			if (!version.name().equals(foundVersion)) {
				throw new InternalServerErrorException("The " + description + " has version '" + foundVersion
						+ "', but version '" + version.name() + "' is expected");
			}
			if (!container.has("content")) {
				throw new InternalServerErrorException("The " + description + " has no content");
			}
			// Only the content element is mapped, so the version attribute never needs to be a
			// field of the type.
			return MAPPER.treeToValue(container.get("content"), type);
		} catch (JsonProcessingException e) {
			// The original message leaves out Jackson's location details, which keeps the error
			// text short.
			throw new InternalServerErrorException("Could not read the " + description + ": " + e.getOriginalMessage(),
					e);
		}
	}
}
