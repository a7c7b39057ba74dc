/*
 * Reads every gml:pos element of an XML reply and returns one GeoPoint per element in document
 * order, or null when there are none. Any exception is printed and then rethrown to the caller.
 */
package com.tordabex.GSS.parser;

import com.tordabex.Util.XMLHelper;
import com.tordabex.map.base.GeoPoint;

import java.io.ByteArrayInputStream;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimpleCoordParser extends AbsParser {
    public GeoPoint[] parseCoord(byte[] buffer) throws Exception {
        GeoPoint[] points = null;
        try {

            // Create a new ByteArrayInputStream that uses our byte array
            ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);

            Document doc = XMLHelper.openDocument(inputStream);
            Element root = doc.getDocumentElement();

            NodeList nodes = root.getElementsByTagName("gml:pos");
            if (nodes == null || nodes.getLength() < 1) return null;

            points = new GeoPoint[nodes.getLength()];


            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                points[i] = new GeoPoint();

                String token = getNodeString(node);
                StringTokenizer st = new StringTokenizer(token, " ");
                // alternate between x and y for each token
                int nLocate = 1;
                while (st.hasMoreTokens()) {
                    token = st.nextToken();
                    if (nLocate == 1) {
                        points[i].x = Float.parseFloat(token);
                    } else {
                        points[i].y = Float.parseFloat(token);
                    }
                    // nLocate alternates 1, 0, 1 and so on. For "1.5 2.5", the first token sets x,
                    // then (1+1)&1 gives 0, so the second sets y. A third token would overwrite x.
                    nLocate = (1 + nLocate) & 1;
                }
            }

            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return points;
    }
}
