// Stand-in for httpclientandroidlib (not served by Maven Central): a small replacement over HttpURLConnection: a name and a value.
package ch.boye.httpclientandroidlib;

/** A name and its value, e.g. one form field. */
public interface NameValuePair {
    String getName();

    String getValue();
}
