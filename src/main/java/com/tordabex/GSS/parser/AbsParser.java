/*
 * XML helpers for the response parsers. checkError builds a DOM from a response and pulls out the
 * first server error element as a GssErrorInfo, or null. The static helpers read a node's text or
 * an attribute, split a GML coordinate string into points, or search a subtree by partial name.
 */
package com.tordabex.GSS.parser;

import com.tordabex.map.base.GeoPoint;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public abstract class AbsParser {
	public GssErrorInfo checkError(byte[] payload) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Refuse DTDs so that external entities are never resolved
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException unsupported) {
				factory.setExpandEntityReferences(false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream input = new ByteArrayInputStream(payload);
			// Malformed XML throws into the catch below, so a response that isn't XML yields null
			// just like one with no error.
			Document doc = builder.parse(input);

			Element root = doc.getDocumentElement();
			
			GssErrorInfo errorInfo = checkError(root);
			
			input.close();
			return errorInfo;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return null;
	}

	protected GssErrorInfo checkError(Element root) {
		// Searches all descendants in document order, not just direct children; only the first
		// match is used.
		NodeList errors = root.getElementsByTagName("error");

		if (errors.getLength() > 0) {
			GssErrorInfo errorInfo = new GssErrorInfo();

			Node error = errors.item(0);
			NodeList nodes = error.getChildNodes();
			Node node;

			String nodeName;
			// Names match exactly and case-sensitively. A missing child leaves its field null, and
			// other children are ignored.
			for (int i = 0; i < nodes.getLength(); i++) {
				node = nodes.item(i);
				nodeName = node.getNodeName();
				
				if (nodeName.equals("message")) {
					errorInfo.message = getNodeString(node);
				} else if (nodeName.equals("type")) {
					errorInfo.type = getNodeString(node);
				} else if (nodeName.equals("stacktrace")) {
					errorInfo.stackTrace = getNodeString(node);
				}
			}

			return errorInfo;
		} 

		return null;
	}

	public static String getNodeString(Node node) {
		// Reads only the first child, so text split across several nodes gives just its first
		// piece. An empty element gives "".
		Text nodeStr = (Text)node.getFirstChild();
		if (nodeStr != null && nodeStr.getData()!= null)
			return nodeStr.getData();		

		return "";
	}

	public static String getNodeAttrValue(Node node, String attributeName) {
		// getAttributes() is null for nodes other than elements. Names are compared exactly,
		// including any prefix.
		NamedNodeMap attrs = node.getAttributes();
		if (attrs == null) return null;

		Node attr;
		for (int i = 0; i < attrs.getLength(); i++) {
			attr = attrs.item(i);
			if (attr.getNodeName().equals(attributeName)) return attr.getNodeValue();
		}
		return null;
	}

	protected static List<GeoPoint> parseGml(Node memberNode) {
        List<GeoPoint> arrList = new ArrayList<GeoPoint>();

		String strPoints = getNodeString(memberNode);

		// Only a space separates tokens, so a tab or newline stays inside a token and makes
		// parseFloat throw.
		StringTokenizer st = new StringTokenizer(strPoints, " ");
		GeoPoint geoPoint = null;
		// i is 1 while expecting x and 0 while expecting y. For "1.5 2 3 4" this yields (1.5, 2)
		// and (3, 4); an odd trailing token starts a point that is never added.
		int i = 1;
		while (st.hasMoreTokens()) {
			if (i == 1) {
				geoPoint = new GeoPoint();
			}

			String strVal = st.nextToken();
			if (i == 1) {
				geoPoint.x = Float.parseFloat(strVal);
			}
			else {
				geoPoint.y = Float.parseFloat(strVal);
				arrList.add(geoPoint);
			}

			// alternate between x and y tokens
			i ^= 1;
		}

		return arrList;
	}

	/**
	 * Depth-first, pre-order search below node, which itself isn't tested. Text nodes are skipped,
	 * and a name matches when it contains nodeName, so "pos" would match "gml:posList".
	 */
	protected Node findNode(Node node, String nodeName) {

		NodeList nodelist = node.getChildNodes();
		Node childNode = null;
		int i;
		for (i = 0; i < nodelist.getLength(); i++) {
			childNode = nodelist.item(i);

			if (childNode.getNodeType() != Node.TEXT_NODE) {
				String name = childNode.getNodeName();
				if (name.indexOf(nodeName) >= 0) {
					return childNode;
				}
				Node nodeRet = findNode(childNode, nodeName);
				if (nodeRet != null) return nodeRet;
			}
		}

		return null;
	}

}
