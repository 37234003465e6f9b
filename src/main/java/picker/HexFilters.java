package picker;

import android.text.InputFilter;

/** Filters for the colour dialog's hex field: hex digits only, at most eight (AARRGGBB). */
public final class HexFilters {
    /**
     * Filters run in array order. LengthFilter(8) therefore counts only the digits the hex filter
     * kept.
     */
    public static final InputFilter[] INPUT_FILTERS = {
        (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if ("0123456789abcdefABCDEF".indexOf(source.charAt(i)) >= 0) kept.append(source.charAt(i));
            }
            // null accepts the input as typed. Otherwise only its hex characters go in, e.g.
            // pasting "#ff00" inserts "ff00".
            return kept.length() == end - start ? null : kept;
        },
        new InputFilter.LengthFilter(8),
    };

    private HexFilters() {
    }
}
