/*
 * Turns an XML select reply into a GssFeatureList. The byte-array parse builds a DOM and raises
 * any error found by checkError. The element parse then records crs and the bounding rectangle and
 * converts each element child of every featureMembers node into a GssFeature. Within a feature,
 * child elements either set geometry through the location, polyline and polygon helpers or become
 * attribute items. A static SelectFilter, when set, decides by table name which features are kept.
 */
package com.tordabex.GSS.parser;

import com.tordabex.Util.LOG;
import com.tordabex.Util.Utility;
import com.tordabex.Util.XMLHelper;
import com.tordabex.map.base.GeoPoint;
import com.tordabex.map.base.GeoRect;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SelectParser extends AbsParser {
    public String crs = "";
    public GeoRect boundBy;
    public GssErrorInfo error;

    /**
     * Static, so one filter applies to every SelectParser instance until it is replaced; null
     * keeps all features.
     */
    static SelectFilter filter;

    static final String LogTag = SelectParser.class.getName();

    public static void setFilter(SelectFilter aFilter) {
        filter = aFilter;
    }

    public GssFeatureList parse(byte[] buffer) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();

        // Create a new ByteArrayInputStream that uses our byte array
        ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);

        Document doc = builder.parse(inputStream);

        Element root = doc.getDocumentElement();
        this.error = checkError(root);
        if (this.error != null) {
            throw new Exception(error.message);
        }
        GssFeatureList result = parse(root);

        inputStream.close();

        return result;
    }

    protected GssFeatureList parse(final Element root) throws Exception {
        GssFeatureList parsed = new GssFeatureList();

        // crs stays "" when the reply has no crs element.
        Node node = XMLHelper.selectSingleNode(root, "service_response/crs");
        if (node != null) {
            crs = node.getTextContent();
        }

        parseBoundBy(root);

        // The local-name() test finds featureMembers at any depth under any namespace prefix.
        NodeList nodes = XMLHelper.selectNodes(root, "//*[local-name()='featureMembers']");
        NodeList items = null;
        Node item = null;

        for (int i = 0; i < nodes.getLength(); i++) {
            item = nodes.item(i);
            items = item.getChildNodes();

            for (int j = 0; j < items.getLength(); j++) {
                item = items.item(j);
                if (item.getNodeType() != Node.ELEMENT_NODE) continue;

                GssFeature fi = parse(item);
                if (filter != null) {
                    if (filter.selectParserShouldContainWithTableName(fi.getTableNameOnly())) {
                        parsed.add(fi);
                    }
                } else {
                    parsed.add(fi);
                }
            }
        }
        return parsed;
    }

    /**
     * Any failure, such as a missing corner node, is logged and leaves boundBy unchanged, so
     * feature parsing still goes ahead.
     */
    private void parseBoundBy(Element root) {
        try {
            Node boundedBy = XMLHelper.selectSingleNode(root, "//*[local-name()='boundedBy']");
            if (boundedBy == null) return;

            Node lowerCornerNode = XMLHelper.selectSingleNode(boundedBy, ".//*[local-name()='lowerCorner']");
            Node upperCornerNode = XMLHelper.selectSingleNode(boundedBy, ".//*[local-name()='upperCorner']");
            GeoPoint lowerCorner = parseGml(lowerCornerNode).get(0);
            GeoPoint upperCorner = parseGml(upperCornerNode).get(0);

            boundBy = new GeoRect(lowerCorner, upperCorner);

        } catch (Exception e) {
            LOG.e(LogTag, Utility.getMessage(e));
        }
    }


    protected GssFeature parse(Node node) {
        GssFeature fi = new GssFeature();
        fi.mGeoType = GssFeature.GEO_NONE;

        // The table name is the element's qualified name, and rwo comes from its gml:id attribute.
        fi.mTable = node.getNodeName();
        fi.mRwo = getNodeAttrValue(node, "gml:id");

        NodeList list = node.getChildNodes();
        String name = "";
        GeoPoint tempLocation = null;

        for (int i = 0; i < list.getLength(); i++) {
            node = list.item(i);
            // Only text nodes are skipped here; every other child is treated as geometry or as an
            // attribute.
            if (node.getNodeType() == Node.TEXT_NODE) continue;

            name = node.getNodeName();

            // The annotation position is held aside and used only as a fallback after the loop.
            if (name.equals("sw:annotation")) {
                Node layer = findNode(node, "swgml:AnnotationText");
                if (layer != null) {
                    Node location = findNode(layer, "swgml:location");
                    if (location != null)
                        tempLocation = parseAnnotationLocation(node, fi);
                }
            } else if (name.equals("sw:location")) {
                parseLocation(node, fi);
            } else if (name.equals("sw:centre_line") || name.equals("sw:route")) {
                parsePolyline(node, fi);
            } else if (name.equals("sw:extent")) {
                parsePolygon(node, fi);
            } else {
                GssFeature.GssFeatureItem kvp = new GssFeature.GssFeatureItem();
                kvp.key = name;
                // Other children become attributes keyed by their full element name, in document
                // order, with duplicates kept.
                kvp.value = getNodeString(node);
                fi.mFeatures.add(kvp);
            }
        }

        // With no sw:location coordinate, the annotation point is used and the type becomes
        // GEO_POINT, even if a chain or area set it earlier.
        if (fi.mGeoLocation == null && tempLocation != null) {
            fi.mGeoType = GssFeature.GEO_POINT;
            fi.mGeoLocation = tempLocation;
        }

        return fi;
    }

    protected void parseLocation(Node node, GssFeature fi) {
        Node gml = findNode(node, "gml:pos");
        if (gml == null) return;

        List<GeoPoint> list = parseGml(gml);
        if (list.size() > 0) {
            fi.mGeoType = GssFeature.GEO_POINT;
            fi.mGeoLocation = list.get(0);
        } else {
            // An empty pos clears the location but leaves mGeoType unchanged.
            fi.mGeoLocation = null;
        }
    }

    private GeoPoint parseAnnotationLocation(Node node, GssFeature fi) {
        Node gml = findNode(node, "gml:pos");
        if (gml == null) return null;

        List<GeoPoint> list = parseGml(gml);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    protected void parsePolyline(Node node, GssFeature fi) {
        Node gml = findNode(node, "gml:posList");

        if (gml == null) return;

        List<GeoPoint> list = parseGml(gml);
        if (list.size() > 0) {
            fi.mGeoType = GssFeature.GEO_CHAIN;
            // The parsed list replaces mGeoInfo; an empty list leaves both the type and the
            // vertices unchanged.
            fi.mGeoInfo = list;
        }
    }

    protected void parsePolygon(Node node, GssFeature fi) {
        Node gml = findNode(node, "gml:posList");

        if (gml == null) return;

        List<GeoPoint> list = parseGml(gml);
        if (list.size() > 0) {
            fi.mGeoType = GssFeature.GEO_AREA;
            fi.mGeoInfo = list;
        }
    }


    /**
     * Returns true to keep features whose stripped table name is given.
     */
    public interface SelectFilter {
        boolean selectParserShouldContainWithTableName(String tablename);
    }


}
