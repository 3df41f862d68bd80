/*
 * Tests DOMUtil from start to end. It builds a document and checks that it serializes with no XML
 * declaration, then parses a string and serializes one child element on its own.
 */
package com.ixvitro.zzyutils.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DOMUtil：建文档、解析 XML 字符串、把节点写成不带 XML 声明的字符串
 */
public class DOMUtilTest {

	@Test
	public void createParseAndSerialize() throws Exception {
		Document doc = DOMUtil.createDocument();
		Element order = doc.createElement("order");
		order.setAttribute("id", "7");
		order.appendChild(doc.createElement("goods")).setTextContent("干红");
		doc.appendChild(order);
		assertEquals("<order id=\"7\"><goods>干红</goods></order>", DOMUtil.DOMNode2String(doc));

		Document parsed = DOMUtil.createDocument("<?xml version=\"1.0\"?><r><c n=\"1\">v</c><c n=\"2\"/></r>");
		assertEquals(2, parsed.getElementsByTagName("c").getLength());
		// Serializing an inner node gives just that element, without its parent or siblings.
		assertEquals("<c n=\"1\">v</c>", DOMUtil.DOMNode2String(parsed.getElementsByTagName("c").item(0)));
	}
}
