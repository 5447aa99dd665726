package com.melnevo.index.report.findbugs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.conqat.engine.core.core.ConQATException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Provides the FindBugs rules with their categories and descriptions, read from the {@code findbugs.xml} (rules and
 * their categories) and {@code messages.xml} (texts) of the FindBugs library on the class path.
 */
public class FindbugsMessageManager {

	/** The instance, once read. */
	private static FindbugsMessageManager instance;

	/** The readable category of each rule id, sorted by rule id. */
	private final Map<String, String> categories = new TreeMap<>();

	/** The short description of each rule id. */
	private final Map<String, String> shortDescriptions = new HashMap<>();

	/** The detailed (HTML) description of each rule id. */
	private final Map<String, String> detailedDescriptions = new HashMap<>();

	/** Constructor. */
	private FindbugsMessageManager() throws ConQATException {
		// A missing or unreadable resource fails construction. instance then stays null, and the
		// next getInstance call tries again.
		Document rules = parse("/findbugs.xml");
		Document messages = parse("/messages.xml");

		// Category texts come from messages.xml, while the rule-to-category mapping comes from
		// findbugs.xml. They are joined by the category key.
		Map<String, String> categoryNames = new HashMap<>();
		for (Element category : elements(messages, "BugCategory")) {
			categoryNames.put(category.getAttribute("category"), childText(category, "Description"));
		}
		for (Element pattern : elements(messages, "BugPattern")) {
			String ruleId = pattern.getAttribute("type");
			shortDescriptions.put(ruleId, childText(pattern, "ShortDescription"));
			// Only the details are trimmed. childText returns "" when Details is missing, so trim
			// never sees null.
			detailedDescriptions.put(ruleId, childText(pattern, "Details").trim());
		}
		// Only rules listed in findbugs.xml get a category and appear in getRuleIds. A category
		// without a BugCategory text maps the rule to null.
		for (Element pattern : elements(rules, "BugPattern")) {
			categories.put(pattern.getAttribute("type"), categoryNames.get(pattern.getAttribute("category")));
		}
	}

	/** Returns the instance, reading the FindBugs rules on first use. */
	public static synchronized FindbugsMessageManager getInstance() throws ConQATException {
		// The method is synchronized, so concurrent first calls read the XML only once.
		if (instance == null) {
			instance = new FindbugsMessageManager();
		}
		return instance;
	}

	/** Parses the XML resource of the FindBugs library. */
	private static Document parse(String resource) throws ConQATException {
		try (InputStream stream = FindbugsMessageManager.class.getResourceAsStream(resource)) {
			if (stream == null) {
				throw new ConQATException("FindBugs resource " + resource + " not found on the class path");
			}
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new ConQATException("Could not read FindBugs resource " + resource, e);
		}
	}

	/** Returns the elements of the name in the document. */
	private static List<Element> elements(Document document, String name) {
		NodeList nodes = document.getElementsByTagName(name);
		List<Element> elements = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			// getElementsByTagName returns only elements, so this cast cannot fail.
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}

	/** Returns the text of the first child element of the name, or "" if there is none. */
	private static String childText(Element element, String name) {
		// The search covers all descendants in document order, not only direct children.
		NodeList children = element.getElementsByTagName(name);
		if (children.getLength() == 0) {
			return "";
		}
		return children.item(0).getTextContent();
	}

	/** Returns the ids of all rules, sorted. */
	public Collection<String> getRuleIds() {
		// This is a view of the TreeMap keys, so the ids come out sorted.
		return categories.keySet();
	}

	/** Returns the readable category of the rule (e.g. "Correctness"). */
	public String getCategory(String ruleId) {
		// The result is null for an id not in findbugs.xml.
		return categories.get(ruleId);
	}

	/** Returns the short description of the rule. */
	public String getShortDescription(String ruleId) {
		// The result is null for an id not in messages.xml.
		return shortDescriptions.get(ruleId);
	}

	/** Returns the detailed description of the rule (HTML). */
	public String getDetailedDescription(String ruleId) {
		return detailedDescriptions.get(ruleId);
	}
}
