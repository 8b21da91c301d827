package ralvifen.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wojewgames.ralvifen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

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
        String profile = System.getProperty("profile");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("saved_profile", profile == null || profile.isEmpty() ? null : new String(Files.readAllBytes(Paths.get(profile)), "UTF-8"))
                .putBoolean("pref_key_woman_3_months", Boolean.getBoolean("woman3Months"))
                .putBoolean("pref_key_full_blood_plasma_4_weeks", Boolean.getBoolean("plasma4Weeks"))
                .commit();

        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(update, 0)) {
            Class<? extends AppWidgetProvider> provider = Class.forName(receiver.activityInfo.name).asSubclass(AppWidgetProvider.class);
            View widget = home.getViewFor(home.createWidget(provider, R.layout.blood_level_widget));
            System.out.println(((TextView) widget.findViewById(R.id.tvSubtitle)).getText() + ": "
                    + ((TextView) widget.findViewById(R.id.tvPercent)).getText() + ", level image "
                    + (((ImageView) widget.findViewById(R.id.ivBloodLevel)).getDrawable() instanceof BitmapDrawable ? "set" : "not set"));
        }
    }
}
