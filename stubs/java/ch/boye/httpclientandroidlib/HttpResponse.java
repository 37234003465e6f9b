// Stand-in for httpclientandroidlib (not served by Maven Central): a small replacement over HttpURLConnection: a response.
package ch.boye.httpclientandroidlib;

/** A response: its status line. */
public class HttpResponse {
    /**
     * Only a status line is kept, while HttpClient's response also carries headers and an entity.
     */
    private final StatusLine statusLine;

    public HttpResponse(StatusLine statusLine) {
        this.statusLine = statusLine;
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }
}
