// Stand-in for httpclientandroidlib (not served by Maven Central): a small replacement over HttpURLConnection: a name and a value.
package ch.boye.httpclientandroidlib.message;

import ch.boye.httpclientandroidlib.NameValuePair;

/** A name and its value. */
public class BasicNameValuePair implements NameValuePair {
    private final String name;
    private final String value;

    /**
     * There is no null check here, while HttpClient rejects a null name.
     */
    public BasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
