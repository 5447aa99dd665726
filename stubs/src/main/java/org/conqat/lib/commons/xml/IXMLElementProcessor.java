package org.conqat.lib.commons.xml;

/** Stand-in for the commons library's processor of the XML elements of one kind. */
public interface IXMLElementProcessor<E extends Enum<E>, X extends Exception> {

	/** Returns the element this processor handles. */
	E getTargetElement();

	/** Processes the current element. */
	void process() throws X;
}
