// Stand-in for httpclientandroidlib (not served by Maven Central): a small replacement over HttpURLConnection: the default client.
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends each request over {@link HttpURLConnection} and reads the whole response. */
public class DefaultHttpClient implements HttpClient {
    private final HttpParams params = new HttpParams();

    @Override
    public HttpParams getParams() {
        return params;
    }

    @Override
    public HttpResponse execute(HttpPost request) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.getURI()).openConnection();
        try {
            connection.setRequestMethod("POST");
            // This is off unless set, while HttpClient's DefaultHttpClient turns it on by default.
            if (Boolean.TRUE.equals(params.getParameter(HttpProtocolParams.USE_EXPECT_CONTINUE)))
                connection.setRequestProperty("Expect", "100-continue");
            if (request.getEntity() != null) {
                final byte[] body = request.getEntity().getContent();
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                connection.setRequestProperty("Content-Type", request.getEntity().getContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            final int code = connection.getResponseCode();
            final InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            // The body is read and dropped, while HttpClient leaves it to the caller in the
            // response entity.
            if (in != null) {
                try (InputStream body = in) {
                    final byte[] buffer = new byte[4096];
                    while (body.read(buffer) >= 0) ;
                }
            }
            return new HttpResponse(new StatusLine(code, connection.getResponseMessage()));
        } finally {
            connection.disconnect();
        }
    }
}
