/*
 * Parses XML strings into DOM documents, creates empty ones, and turns nodes back into strings
 * with any leading XML declaration removed. One DocumentBuilder, one empty Document, the DOM Load
 * and Save implementation and one LSSerializer are each created on first use and then kept in
 * static fields shared by every call. The serializer comes from the cached Document's
 * implementation, so the first call to DOMNode2String runs getLSSerializer,
 * getDOMImplementationLS, getDocument and getDocumentBuilder in turn.
 */
package com.ixvitro.zzyutils.utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSException;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMUtil {

	static DocumentBuilder builder = null;
	static Document doc = null;
	static DOMImplementationLS DOMiLS = null;
	static LSSerializer domSerializer = null;

	public static Document createDocument() throws ParserConfigurationException {
		return getDocumentBuilder().newDocument();
	}

	public static Document createDocument(String xmlString)
			throws ParserConfigurationException, SAXException, IOException {
		return getDocumentBuilder().parse(
				new InputSource(new StringReader(xmlString)));
	}

	/**
	 * The serializer writes the node with an XML declaration in front, and removeDeclaration then
	 * strips it so the result can be embedded in other markup.
	 */
	public static String DOMNode2String(Node node) throws DOMException,
			LSException, ParserConfigurationException {
		String originString = getLSSerializer().writeToString(node);

		return removeDeclaration(originString);
	}

	private static String removeDeclaration(String originString) {
		String s;
		// Strips only when the text starts with "<?xml", cutting just after the first "?>", so
		// "<?xml version="1.0"?><a/>" becomes "<a/>"; whitespace after the declaration is kept.
		if (originString.indexOf("<?xml") == 0) {
			int startPos = originString.indexOf("?>") + 2;
			s = originString.substring(startPos);
		} else {
			s = originString;
		}

		return s;
	}

	/**
	 * This Document is never filled in; it exists only to reach the DOM implementation for
	 * getDOMImplementationLS.
	 */
	private static Document getDocument() throws ParserConfigurationException {
		if (doc == null)
			doc = getDocumentBuilder().newDocument();
		return doc;
	}

	private static DocumentBuilder getDocumentBuilder()
			throws ParserConfigurationException {
		if (builder == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			try {
				// Both features turn off loading of external entities for every document this
				// shared builder parses.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parsers that reject these features do not resolve external entities
			}
			builder = factory.newDocumentBuilder();
		}
		
		return builder;
	}

	private static DOMImplementationLS getDOMImplementationLS()
			throws ParserConfigurationException {
		if (DOMiLS == null) {
			DOMiLS = (DOMImplementationLS) getDocument().getImplementation()
					.getFeature("LS", "3.0");
		}
		return DOMiLS;
	}

	private static LSSerializer getLSSerializer()
			throws ParserConfigurationException {
		if (domSerializer == null) {
			domSerializer = getDOMImplementationLS().createLSSerializer();
		}
		return domSerializer;
	}
}
