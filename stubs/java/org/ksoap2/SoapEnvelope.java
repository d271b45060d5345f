// Stand-in for the ksoap2 library (not served by any registry here): SOAP 1.1 over HttpURLConnection.
package org.ksoap2;

/** A SOAP envelope: what goes out (bodyOut) and the answer the transport read (bodyIn). */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The request object (a SoapObject) written into the Body. */
    public Object bodyOut;
    /** Text of the first child of the first element in the reply's Body; null when there is none. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
