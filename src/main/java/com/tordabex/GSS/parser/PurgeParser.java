/*
 * Parses an XML service reply into a success flag and an ordered list of header/value pairs. The
 * byte-array parse builds a DOM, turns any error that checkError reports into an exception, and
 * then hands the root to the element parse, which fills result and list.
 */
package com.tordabex.GSS.parser;

import com.tordabex.Util.KeyValuePair;
import com.tordabex.Util.MathUtil;
import com.tordabex.Util.XMLHelper;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PurgeParser extends AbsParser {
    public boolean result = false;
    public KeyValuePair.KeyValuePairList<String, String> list;
    public GssErrorInfo error;

    public void parse(byte[] buffer) throws Exception {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();

		/* Create a new ByteArrayInputStream that uses our byte array */
        ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
        Document doc = builder.parse(inputStream);
        Element root = doc.getDocumentElement();
        this.error = checkError(root);
        if (this.error != null) {
            throw new Exception(error.message);
        }
        parse(root);
        inputStream.close();
    }

    protected void parse(final Element root) throws Exception {
        Node rep = XMLHelper.selectSingleNode(root, "//service_response");
        Node result = XMLHelper.selectSingleNode(rep, "result");
        // list is filled only when result is true; otherwise it keeps its previous value, which is
        // null on a new parser.
        this.result = MathUtil.atob(result.getTextContent());

        if (!this.result) return;

        Node header = XMLHelper.selectSingleNode(rep, "header");
        Node data = XMLHelper.selectSingleNode(rep, "data");

        // A limit of -1 keeps trailing empty fields, so "a,b," yields three entries that still
        // line up with a three-field data row; unequal counts throw.
        String[] head = header.getTextContent().split(",", -1);
        String[] value = data.getTextContent().split(",", -1);
        if (head.length != value.length) {
            throw new Exception("퍼지연산 결과가 올바르지 않습니다");
        }

        list = new KeyValuePair.KeyValuePairList<String, String>();
        for (int i = 0; i < head.length; i++) {
            list.add(new KeyValuePair<String, String>(head[i], value[i]));
        }
    }
}
