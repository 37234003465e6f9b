// Stand-in for httpclientandroidlib (not served by Maven Central): a small replacement over HttpURLConnection: a form body.
package ch.boye.httpclientandroidlib.client.entity;

import ch.boye.httpclientandroidlib.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/** The fields, URL-encoded in ISO-8859-1, as the body of a form post. */
public class UrlEncodedFormEntity {
    private static final String CHARSET = "ISO-8859-1";
    private final byte[] content;

    public UrlEncodedFormEntity(List<? extends NameValuePair> parameters) throws UnsupportedEncodingException {
        final StringBuilder form = new StringBuilder();
        for (NameValuePair pair : parameters) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=')
                    .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), CHARSET));
        }
        content = form.toString().getBytes(CHARSET);
    }

    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }

    /**
     * Gives a copy of the bytes, where HttpClient's entity gives an InputStream.
     */
    public byte[] getContent() {
        return content.clone();
    }
}
