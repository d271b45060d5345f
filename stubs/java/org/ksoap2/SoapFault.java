// Stand-in for the ksoap2 library (not served by any registry here): SOAP 1.1 over HttpURLConnection.
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault in the reply; faultstring is the message. */
public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
