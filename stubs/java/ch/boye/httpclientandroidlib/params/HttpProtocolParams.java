// Stand-in for httpclientandroidlib (not served by Maven Central): a small replacement over HttpURLConnection: protocol settings.
package ch.boye.httpclientandroidlib.params;

/** Protocol settings of a client. */
public final class HttpProtocolParams {
    public static final String USE_EXPECT_CONTINUE = "http.protocol.expect-continue";

    private HttpProtocolParams() {
    }

    /** Whether a request with a body first asks the server to continue ("Expect: 100-continue"). */
    public static void setUseExpectContinue(HttpParams params, boolean use) {
        params.setParameter(USE_EXPECT_CONTINUE, use);
    }
}
