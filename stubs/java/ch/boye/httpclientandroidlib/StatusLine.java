// Stand-in for httpclientandroidlib (not served by Maven Central): a small replacement over HttpURLConnection: a response's status line.
package ch.boye.httpclientandroidlib;

/** The status line of a response. */
public class StatusLine {
    private final int statusCode;
    private final String reasonPhrase;

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    @Override
    public String toString() {
        // Always says HTTP/1.1, whatever version the server answered with.
        return "HTTP/1.1 " + statusCode + (reasonPhrase != null ? " " + reasonPhrase : "");
    }
}
