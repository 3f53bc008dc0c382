package com.apple.cocoa.foundation;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for Cocoa's NSPropertyListSerialization: reads an XML property list into NSDictionary,
 * NSArray, String, Integer, Double and Boolean objects.
 */
public class NSPropertyListSerialization {
    public static final int PropertyListXMLFormat = 100;

    /**
     * Returns null and puts the reason in err[0] when the data is no XML property list.
     */
    public static Object propertyListFromData(NSData d, int opt, int[] fmt, String[] err) {
        // The mutability option opt is ignored, and only XML is read; Cocoa also reads binary and
        // old-style text property lists, which end in an error here.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The plist DTD is never fetched.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            Element plist = builder.parse(new ByteArrayInputStream(d.bytes)).getDocumentElement();
            List children = elements(plist);
            if (!"plist".equals(plist.getTagName()) || children.size() != 1) {
                throw new Exception("not a property list");
            }
            if (fmt != null && fmt.length > 0) {
                fmt[0] = PropertyListXMLFormat;
            }
            return value((Element) children.get(0));
        } catch (Exception e) {
            if (err != null && err.length > 0) {
                err[0] = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            return null;
        }
    }

    private static Object value(Element e) throws Exception {
        String tag = e.getTagName();
        String text = e.getTextContent().trim();
        if ("string".equals(tag)) {
            return e.getTextContent();
        } else if ("integer".equals(tag)) {
            return Integer.valueOf(text);
        } else if ("real".equals(tag)) {
            return Double.valueOf(text);
        } else if ("true".equals(tag) || "false".equals(tag)) {
            return Boolean.valueOf(tag);
        } else if ("array".equals(tag)) {
            List items = elements(e);
            Object[] values = new Object[items.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = value((Element) items.get(i));
            }
            return new NSArray(values);
        } else if ("dict".equals(tag)) {
            List items = elements(e);
            Object[] keys = new Object[items.size() / 2];
            Object[] values = new Object[keys.length];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = ((Element) items.get(2 * i)).getTextContent();
                values[i] = value((Element) items.get(2 * i + 1));
            }
            return new NSDictionary(values, keys);
        }
        // Cocoa reads date and data elements as NSDate and NSData; here they fail like any other
        // unknown tag.
        throw new Exception("unknown property list element " + tag);
    }

    private static List elements(Element parent) {
        List list = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add(n);
            }
        }
        return list;
    }
}
