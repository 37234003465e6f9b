package com.pririrex.piptec.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.pririrex.piptec.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that the theme already has icons for, from {@code res/xml/appfilter.xml}:
 * {@code <item component="ComponentInfo{package/class}" drawable="name"/>}.
 */
public final class CurrentActivities {

    /**
     * Only values with both this prefix and a closing brace are unwrapped; any other value is
     * stored as it stands.
     */
    private static final String PREFIX = "ComponentInfo{";

    private CurrentActivities() {
    }

    /** The components ({@code package/class}), in the file's order. */
    public static List<String> getCurrentActivities(Context context) {
        return read(context, "component");
    }

    /** The drawable names, at the same indexes as {@link #getCurrentActivities(Context)}. */
    public static List<String> getCurrentActivitiesDrawables(Context context) {
        return read(context, "drawable");
    }

    private static List<String> read(Context context, String attribute) {
        final List<String> result = new ArrayList<>();
        final XmlResourceParser parser = context.getResources().getXml(R.xml.appfilter);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only the START_TAG of an item counts. Its END_TAG and all other tags are
                // skipped.
                if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) continue;
                String value = parser.getAttributeValue(null, attribute);
                // An item without the attribute adds null and is not dropped, so components and
                // drawables stay aligned by index.
                if (value != null && value.startsWith(PREFIX) && value.endsWith("}"))
                    value = value.substring(PREFIX.length(), value.length() - 1);
                result.add(value);
            }
        } catch (Exception e) {
            // A parse error is only logged. The entries read before it are still returned.
            Log.e("LINES_25a7fd0a", e.getMessage(), e);
        } finally {
            // Closed in finally, so the parser is released whether or not reading fails.
            parser.close();
        }
        return result;
    }
}
