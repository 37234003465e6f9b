// Stand-in for httpclientandroidlib (not served by Maven Central): a small replacement over HttpURLConnection: the client.
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.params.HttpParams;

import java.io.IOException;

/** Executes requests. */
public interface HttpClient {
    HttpParams getParams();

    HttpResponse execute(HttpPost request) throws IOException;
}
