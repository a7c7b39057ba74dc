/*
 * Parses XML from a file name, stream, string or bytes into a DOM Document with entity reference
 * expansion turned off. It queries nodes with XPath and reads attributes as text, int, double or
 * boolean with fallbacks. Parse and XPath errors are thrown to the caller, while the attribute
 * readers never throw.
 */
package com.tordabex.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLHelper
{
	public static Document openDocument(String filename) throws Exception {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // do not expand entity references from the document
        documentBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		// The argument goes to DocumentBuilder.parse(String), which takes it as a URI.
		return documentBuilder.parse(filename);
    }

	public static Document openDocument(InputStream ins) throws Exception {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		return documentBuilder.parse(ins);
	}

    public static Document openDocumentWithXml(String xml)throws Exception{
        // getBytes() encodes with the platform default charset before parsing.
        return openDocumentWithXml(xml.getBytes());
    }

    public static Document openDocumentWithXml(byte[] xml)throws Exception {

        InputStream ins = new ByteArrayInputStream(xml);
        return openDocument(ins);
    }

	/**
	 * Creates a new factory and compiles the expression on every call. The requested return type
	 * decides whether a node set or a single node comes back.
	 */
	private static Object evaluate( Node root, String path, QName returnType ) throws Exception
	{
		XPathFactory xFactory = XPathFactory.newInstance();
		XPath xPath = xFactory.newXPath();
		XPathExpression expr = xPath.compile( path );
		
		return expr.evaluate( root, returnType );		
	}
	
	public static NodeList selectNodes( Node root, String path ) throws Exception
	{
		return (NodeList)evaluate( root, path, XPathConstants.NODESET );
	}
	
	public static Node selectSingleNode( Node root, String path ) throws Exception
	{
		// Returns the first match in document order.
		return (Node)evaluate( root, path, XPathConstants.NODE );
	}
	
	public static String getAttrValue(Node node, String attrName) {
		return getAttrValue(node, attrName, "");
	}
	
	public static String getAttrValue(Node node, String attrName, String defaultValue) {
		try {
			// A node without attributes, or without this attribute, throws inside the chain and
			// falls back to defaultValue.
			return node.getAttributes().getNamedItem(attrName).getNodeValue();
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	public static int getAttrValue_int(Node node, String attrName) {
		return getAttrValue_int(node, attrName, 0);
	}

	public static int getAttrValue_int(Node node, String attrName, int defaultValue) {
		String defaultStringValue = String.valueOf(defaultValue);
		// The default is passed as text, so a missing attribute parses back to it. A non-numeric
		// value like "12px" also yields the default.
		String val = getAttrValue(node, attrName, defaultStringValue);
		try {
			return Integer.parseInt(val);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double getAttrValue_double(Node node, String attrName) {
		return getAttrValue_double(node, attrName, 0.0);
	}
	
	public static double getAttrValue_double(Node node, String attrName, double defaultValue) {
		String defaultStringValue = String.valueOf(defaultValue);
		String val = getAttrValue(node, attrName, defaultStringValue);
		try {
			return Double.parseDouble(val);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean getAttrValue_bool(Node node, String attrName) {
		return getAttrValue_bool(node, attrName, false);
	}
	
	public static boolean getAttrValue_bool(Node node, String attrName, boolean defaultValue) {
		String defaultStringValue = String.valueOf(defaultValue);
		String val = getAttrValue(node, attrName, defaultStringValue);
		// parseBoolean never throws: only "true" in any case gives true, so an attribute such as
		// "yes" returns false even when the default is true. Only a missing attribute yields the
		// default.
		try {
			return Boolean.parseBoolean(val);
		} catch (Exception e) {
			return defaultValue;
		}
	}

}
