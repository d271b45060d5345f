// Stand-in for the ksoap2 library (not served by any registry here): SOAP 1.1 over HttpURLConnection.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** The operation element: a name in a namespace, with one child element per property. */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public String getNamespace() { return namespace; }
    public String getName() { return name; }
    public int getPropertyCount() { return names.size(); }
    public String getPropertyName(int i) { return names.get(i); }
    public Object getProperty(int i) { return values.get(i); }
}
