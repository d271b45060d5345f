// Stand-in server for the app's SOAP service and file hosts: SOAP 1.1 envelope reading and writing.
package stubserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

/** Reads the operation and its reqxml from a request envelope, matching local names only. */
final class Soap {
    final String op;
    final String reqxml;

    private Soap(String op, String reqxml) {
        this.op = op;
        this.reqxml = reqxml;
    }

    static Soap parse(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element bodyEl = child(doc.getDocumentElement(), "Body");
        Element opEl = bodyEl == null ? null : child(bodyEl, null);
        if (opEl == null) throw new IllegalArgumentException("no operation in soap Body");
        Element req = child(opEl, "reqxml");
        return new Soap(local(opEl), req == null ? "" : req.getTextContent().trim());
    }

    /** First element child with the given local name (any name when null). */
    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && (name == null || name.equals(local(e)))) return e;
        }
        return null;
    }

    private static String local(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getTagName().replaceFirst(".*:", "");
    }

    /** The reply envelope; the JSON gets one extra character on each side, which the client drops. */
    static String reply(String op, String json) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:" + op + "Response xmlns:ns2=\"http://ep.service.example/\"><return>"
                + escape("[" + json + "]") + "</return></ns2:" + op + "Response></soap:Body></soap:Envelope>";
    }

    static String fault(String message) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
