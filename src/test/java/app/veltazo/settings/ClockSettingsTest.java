package app.veltazo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loadClampsRangedFieldsAndKeepsThreeColourBits() {
        ClockSettings s = new ClockSettings();
        // Out-of-range values are clamped to each field's bounds. For example format 7 becomes 2,
        // dateFormat -1 becomes 0, timeSize 500 becomes 150, dateSize 1 becomes 10, padding 33
        // becomes 32, radius -5 becomes 0, alignment 9 becomes 2 and tapAction 2 becomes 1.
        ClockSettings.load("{\"fontVersion\":2,\"format\":7,\"dateFormat\":-1,\"background\":3,\"packBackground\":-2,"
                + "\"timeSize\":500,\"dateSize\":1,\"padding\":33,\"radius\":-5,\"alignment\":9,\"tapAction\":2,"
                + "\"chosenColors\":15}", s);
        assertEquals(2, s.format);
        assertEquals(0, s.dateFormat);
        assertEquals(2, s.background);
        assertEquals(0, s.packBackground);
        assertEquals(150, s.timeSize);
        assertEquals(10, s.dateSize);
        assertEquals(32, s.padding);
        assertEquals(0, s.radius);
        assertEquals(2, s.alignment);
        assertEquals(1, s.tapAction);
        // Only the low three bits of chosenColors are kept: 15 & 7 = 7.
        assertEquals(7, s.chosenColors);
    }

    @Test
    public void fontsOfOldDataAreRemappedOnce() {
        ClockSettings old = new ClockSettings();
        // Data without fontVersion has its fonts remapped: timeFont 12 becomes 14 and dateFont 99
        // becomes 2.
        ClockSettings.load("{\"timeFont\":12,\"dateFont\":99}", old);
        assertEquals(14, old.timeFont);
        assertEquals(2, old.dateFont);

        ClockSettings current = new ClockSettings();
        // fontVersion 2 marks the fonts as current, so they are kept as stored.
        ClockSettings.load("{\"fontVersion\":2,\"timeFont\":12,\"dateFont\":3}", current);
        assertEquals(12, current.timeFont);
        assertEquals(3, current.dateFont);
    }

    @Test
    public void toJsonRoundTripsAndBadJsonLeavesTheSettings() {
        ClockSettings s = ClockFonts.createSettings(app, 1);
        s.timeFont = 12;
        // A colour with alpha checks that the full 32-bit value survives the round trip.
        s.timeColor = 0x80112233;
        s.seconds = true;
        s.showDate = false;
        s.tapAction = 1;
        s.chosenColors = 5;
        ClockSettings copy = new ClockSettings();
        ClockSettings.load(s.toJson(), copy);
        // Comparing the toJson output checks every serialised field at once.
        assertEquals(s.toJson(), copy.toJson());

        // Null or unparsable input leaves the target exactly as it was.
        ClockSettings.load(null, copy);
        ClockSettings.load("{not json", copy);
        assertEquals(s.toJson(), copy.toJson());
    }

    @Test
    public void timePatternFollowsFormatSecondsAndAmPm() {
        ClockSettings s = new ClockSettings();
        s.showAmPm = true;
        // With format 0 the argument picks 24-hour (true) or 12-hour (false). Format 1 forces
        // 12-hour and format 2 forces 24-hour. The AM/PM marker appears only in 12-hour patterns
        // with showAmPm set.
        assertEquals("HH:mm", s.timePattern(true));
        assertEquals("h:mm a", s.timePattern(false));
        s.format = 1;
        s.seconds = true;
        assertEquals("h:mm:ss a", s.timePattern(true));
        s.showAmPm = false;
        assertEquals("h:mm:ss", s.timePattern(false));
        s.format = 2;
        s.showAmPm = true;
        assertEquals("HH:mm:ss", s.timePattern(false));
    }

    @Test
    public void createSettingsTakesThePackColoursAndFont() {
        ClockSettings alternate = ClockFonts.createSettings(app, 1);
        // Pack 1 uses its text colour for both the time and the date.
        assertEquals(app.getColor(R.color.nw_clock2_ember_text), alternate.timeColor);
        assertEquals(app.getColor(R.color.nw_clock2_ember_text), alternate.dateColor);
        assertEquals(app.getColor(R.color.nw_clock2_ember_background), alternate.backgroundColor);
        assertEquals(2, alternate.timeFont); // "Monofonto"
        assertEquals(1, alternate.theme);

        ClockSettings first = ClockFonts.createSettings(app, 0);
        assertEquals(app.getColor(R.color.nw_clock2_default_text_color), first.timeColor);
        assertEquals(app.getColor(R.color.nw_clock2_slate_background), first.backgroundColor);
        assertEquals(7, first.dateFont); // "Overseer"
        assertTrue(first.showDate);
        assertFalse(first.seconds);
    }
}
