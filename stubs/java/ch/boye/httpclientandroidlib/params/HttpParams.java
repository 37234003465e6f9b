// Stand-in for httpclientandroidlib (not served by Maven Central): a small replacement over HttpURLConnection: a client's settings.
package ch.boye.httpclientandroidlib.params;

import java.util.HashMap;
import java.util.Map;

/** A client's settings by name. */
public class HttpParams {
    private final Map<String, Object> params = new HashMap<>();

    public Object getParameter(String name) {
        return params.get(name);
    }

    public void setParameter(String name, Object value) {
        params.put(name, value);
    }
}
