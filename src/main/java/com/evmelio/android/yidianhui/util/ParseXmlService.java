/*
 * Parses an XML stream with DOM and flattens the root's direct child elements into a map from tag
 * name to trimmed text. Malformed input is thrown to the caller as an exception.
 */
package com.evmelio.android.yidianhui.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析服务器上的版本文件，如
 * &lt;update&gt;&lt;version&gt;2&lt;/version&gt;&lt;name&gt;app.apk&lt;/name&gt;&lt;url&gt;http://...&lt;/url&gt;&lt;/update&gt;
 */
public class ParseXmlService {

	/**
	 * 根元素下的每个子元素：标签名 -> 文本（version、name、url）
	 */
	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream);
		NodeList childNodes = document.getDocumentElement().getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			// Only element nodes are kept, which skips the whitespace text between tags; a
			// repeated tag keeps its last value, and nested markup contributes its combined text.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				hashMap.put(child.getNodeName(), child.getTextContent().trim());
			}
		}
		return hashMap;
	}
}
