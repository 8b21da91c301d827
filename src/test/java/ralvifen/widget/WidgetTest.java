/*
 * Checks the four widgets end to end under Robolectric: each test writes a JSON profile and two
 * flags to default shared preferences, places a widget through the shadow AppWidgetManager, and
 * reads the subtitle, the day count, and whether the gauge became a bitmap. donate and profile
 * build the JSON that DonationUtilsTest also parses. place, text and levelSet are static so that
 * HomeScreen can reuse them.
 */
package ralvifen.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wojewgames.ralvifen.MainActivity;
import com.wojewgames.ralvifen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.LocalDate;
import java.time.Year;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** One history entry as the saved profile holds it, dated daysAgo before today. */
    static String donate(int type, int daysAgo, int disqualificationDays) {
        LocalDate date = LocalDate.now().minusDays(daysAgo);
        return String.format("{\"donateType\":%d,\"year\":%d,\"month\":%d,\"day\":%d,\"quantity\":450,\"disqualificationDays\":%d}",
                type, date.getYear(), date.getMonthValue(), date.getDayOfMonth(), disqualificationDays);
    }

    /**
     * Entries are joined in the given order; callers list the newest first, as User expects.
     */
    static String profile(int sex, String... donates) {
        return "{\"sex\":" + sex + ",\"bloodDonates\":[" + String.join(",", donates) + "]}";
    }

    /** Saves the profile and the two settings, then places the widget as a home screen does. */
    static View place(Class<? extends AppWidgetProvider> widget, String profile, boolean woman3Months, boolean plasma4Weeks) {
        Application context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the profile and flags are stored before the widget is
        // created below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("saved_profile", profile)
                .putBoolean("pref_key_woman_3_months", woman3Months)
                .putBoolean("pref_key_full_blood_plasma_4_weeks", plasma4Weeks)
                .commit();
        // The shadow manager creates the widget with the layout that all four widgets return and
        // hands back the view Robolectric holds for it.
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
        return home.getViewFor(home.createWidget(widget, R.layout.blood_level_widget));
    }

    /**
     * The expected text comes from the same R.string.percent format, so the day count and its
     * wording are compared together.
     */
    private String days(int days) {
        return app.getString(R.string.percent, days);
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    static boolean levelSet(View widget) {
        // The layout's placeholder does not count as set: only a BitmapDrawable does, as drawn
        // from the level gauge.
        return ((ImageView) widget.findViewById(R.id.ivBloodLevel)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void eachWidgetShowsTheDaysLeftForItsKind() {
        // Each row gives the widget, a sex-1 history, the expected subtitle and the days left. For
        // example, whole blood 42 days ago leaves 56 - 42 = 14 days.
        Object[][] cases = {
                {BloodWidget.class, donate(1, 42, 0), R.string.widget_blood, 14},
                {PlateletWidget.class, donate(3, 4, 0), R.string.widget_platelet, 10},
                {PlasmaWidget.class, donate(3, 1, 0), R.string.widget_plasma, 1},
                {PlasmaHalfWidget.class, donate(2, 1, 0), R.string.widget_plasma_half, 1},
        };
        for (Object[] c : cases) {
            // The cast is unchecked because the table holds plain Objects.
            @SuppressWarnings("unchecked")
            View widget = place((Class<? extends AppWidgetProvider>) c[0], profile(1, (String) c[1]), false, false);
            assertEquals(app.getString((Integer) c[2]), text(widget, R.id.tvSubtitle));
            assertEquals(c[0].toString(), days((Integer) c[3]), text(widget, R.id.tvPercent));
            assertTrue(levelSet(widget));
        }
    }

    @Test
    public void tapOpensTheApp() {
        // Even with no profile, a tap on the gauge image must start MainActivity; the next started
        // activity records it.
        place(PlasmaWidget.class, null, false, false).findViewById(R.id.ivBloodLevel).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wholeBloodRules() {
        int leap = Year.now().isLeap() ? 1 : 0;
        // The 3-month flag counts for sex 2 only.
        assertEquals(days(42), text(place(BloodWidget.class, profile(2, donate(1, 42, 0)), true, false), R.id.tvPercent));
        assertEquals(days(14), text(place(BloodWidget.class, profile(1, donate(1, 42, 0)), true, false), R.id.tvPercent));
        // The 4-week flag after plasma.
        assertEquals(days(3), text(place(BloodWidget.class, profile(1, donate(2, 1, 0)), false, true), R.id.tvPercent));
        // Four donations in 300 days: the yearly limit (oldest + a year) replaces newest + 56.
        String[] four = {donate(1, 10, 0), donate(1, 110, 0), donate(1, 210, 0), donate(1, 310, 0)};
        // The yearly limit falls 365 - 310 = 55 days away, later than newest + 56 (46 days away),
        // so 55 (plus one in a leap year) is shown.
        assertEquals(days(55 + leap), text(place(BloodWidget.class, profile(2, four), false, false), R.id.tvPercent));
        // A temporary disqualification keeps its own end.
        String disqualified = profile(2, donate(4, 5, 30), four[0], four[1], four[2], four[3]);
        // The disqualification 5 days ago lasts 30 days, so 30 - 5 = 25 is shown in place of the
        // 55 from the yearly limit.
        assertEquals(days(25), text(place(BloodWidget.class, disqualified, false, false), R.id.tvPercent));
    }

    @Test
    public void noOrMalformedProfileShowsZeroAndKeepsThePlaceholder() {
        // null is an absent profile; the truncated JSON is one that ProfileParser throws on. Both
        // must show 0 days with no bitmap.
        for (String profile : new String[] {null, "{\"sex\":"}) {
            View widget = place(BloodWidget.class, profile, false, false);
            assertEquals(days(0), text(widget, R.id.tvPercent));
            assertFalse(levelSet(widget));
        }
    }
}
