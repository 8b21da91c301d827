/*
 * Places every app widget the manifest declares, using a profile file named on the command line,
 * and prints what each one shows. The update intent, limited to this package, finds the
 * AppWidgetProvider receivers; WidgetTest.place saves the settings and builds each widget. The
 * output is the subtitle, the day count, and whether the gauge image was replaced by a bitmap.
 */
package ralvifen.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.wojewgames.ralvifen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start: Robolectric stands in for Android's home screen, which places every widget
 * the manifest declares. mvn -q test -Dtest=HomeScreen -Dprofile=FILE [-Dwoman3Months=true]
 * [-Dplasma4Weeks=true]
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no profile property, or an empty one, the profile is null, which the widgets show
        // as 0 days with the placeholder image.
        String path = System.getProperty("profile");
        String profile = path == null || path.isEmpty() ? null : new String(Files.readAllBytes(Paths.get(path)), "UTF-8");

        // setPackage limits the query to this app's receivers, so other installed providers are
        // not listed.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(update, 0)) {
            // asSubclass throws ClassCastException if a receiver answering the update intent is
            // not an AppWidgetProvider.
            Class<? extends AppWidgetProvider> provider = Class.forName(receiver.activityInfo.name).asSubclass(AppWidgetProvider.class);
            // Boolean.getBoolean is true only when the system property is set to "true", ignoring
            // case. An absent flag counts as false.
            View widget = WidgetTest.place(provider, profile, Boolean.getBoolean("woman3Months"), Boolean.getBoolean("plasma4Weeks"));
            System.out.println(WidgetTest.text(widget, R.id.tvSubtitle) + ": " + WidgetTest.text(widget, R.id.tvPercent)
                    + ", level image " + (WidgetTest.levelSet(widget) ? "set" : "not set"));
        }
    }
}
