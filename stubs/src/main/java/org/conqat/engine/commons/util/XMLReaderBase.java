package org.conqat.engine.commons.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.conqat.engine.core.core.ConQATException;
import org.conqat.lib.commons.xml.IXMLElementProcessor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Stand-in for the engine's XML reader base: parses an XML string with the JDK's DOM parser and walks the elements
 * whose names are the constants of an element enum; attributes are named by the constants of an attribute enum.
 */
public abstract class XMLReaderBase<E extends Enum<E>, A extends Enum<A>, X extends Exception> {

	/** The XML content. */
	private final String xml;

	/** The parsed document. */
	private Document document;

	/** The element being processed. */
	private Element currentElement;

	/** Constructor. */
	public XMLReaderBase(String xml, Class<A> attributeClass) {
		this.xml = xml;
	}

	/** Returns a description of where the XML comes from, used in error messages. */
	protected abstract String getLocation();

	/** Parses the XML, wrapping parse errors. */
	protected void parseAndWrapExceptions() throws ConQATException {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ConQATException("Could not parse XML of " + getLocation() + ": " + e.getMessage(), e);
		}
		currentElement = document.getDocumentElement();
	}

	/** Calls the processor for each descendant element of the current element that it targets. */
	protected void processDecendantElements(IXMLElementProcessor<E, X> processor) throws X {
		Element parent = currentElement;
		NodeList elements = parent.getElementsByTagName(processor.getTargetElement().name());
		try {
			for (int i = 0; i < elements.getLength(); i++) {
				currentElement = (Element) elements.item(i);
				processor.process();
			}
		} finally {
			currentElement = parent;
		}
	}

	/** Returns the attribute of the current element, or null if it is absent. */
	protected String getStringAttribute(A attribute) {
		if (!currentElement.hasAttribute(attribute.name())) {
			return null;
		}
		return currentElement.getAttribute(attribute.name());
	}

	/** Returns the attribute of the current element; an absent or empty one is an error. */
	protected String getNonEmptyStringAttribute(A attribute) throws IOException {
		String value = getStringAttribute(attribute);
		if (value == null || value.isEmpty()) {
			throw new IOException("Missing attribute " + attribute.name() + " in " + getLocation());
		}
		return value;
	}

	/** Returns the attribute of the current element as an int. */
	protected int getIntAttribute(A attribute) {
		return Integer.parseInt(getStringAttribute(attribute).trim());
	}

	/** Returns the text of the current element. */
	protected String getText() {
		return currentElement.getTextContent();
	}
}
