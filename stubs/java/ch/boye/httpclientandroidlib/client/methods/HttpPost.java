// Stand-in for httpclientandroidlib (not served by Maven Central): a small replacement over HttpURLConnection: a POST request.
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;

/** A POST to a URI with a body. */
public class HttpPost {
    private final String uri;
    private UrlEncodedFormEntity entity;

    public HttpPost(String uri) {
        this.uri = uri;
    }

    /**
     * This is a String here, while HttpClient's getURI() returns a java.net.URI.
     */
    public String getURI() {
        return uri;
    }

    public UrlEncodedFormEntity getEntity() {
        return entity;
    }

    public void setEntity(UrlEncodedFormEntity entity) {
        this.entity = entity;
    }
}
