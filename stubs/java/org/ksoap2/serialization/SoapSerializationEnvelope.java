// Stand-in for the ksoap2 library (not served by any registry here): SOAP 1.1 over HttpURLConnection.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The reply's text (a String), or null when the response element had no child. */
    public Object getResponse() {
        return bodyIn;
    }
}
