/*
 * Draws a home-screen widget that shows how far the wait for the next allowed donation has run, as
 * a fill level and a count of days left. Subclasses fix the kind of donation through widgetType
 * and the layout through getLayoutId, and Android calls onUpdate with the widget ids to refresh.
 * For each id, the saved profile string is read from default shared preferences and parsed into a
 * User. The first donation in the User's list goes to DonationUtils, which gives the donation date
 * and the next eligible date. The days between those dates and now set a level for
 * DonationLevelDrawable, which is drawn to a bitmap and sent with the subtitle and day count to
 * the AppWidgetManager.
 */
package ralvifen.widget;

import parser.ProfileParser;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.wojewgames.ralvifen.MainActivity;
import com.wojewgames.ralvifen.R;
import com.wojewgames.ralvifen.model.BloodDonate;
import com.wojewgames.ralvifen.model.User;

import drawable.DonationLevelDrawable;

import java.util.Calendar;
import java.util.List;

/**
 * Each concrete widget extends this class, passes its type to the constructor and names its
 * layout. That layout must hold the views ivBloodLevel, tvSubtitle and tvPercent, because every
 * case writes to them.
 */
public abstract class BloodLevelWidget extends AppWidgetProvider {
    /**
     * Fixed at construction and read only in onUpdate. Values 0, 1 and 2 each pick their own case,
     * and any other value falls to the default case.
     */
    public final int widgetType;

    public BloodLevelWidget(int widgetType) {
        this.widgetType = widgetType;
    }

    /**
     * Final, so subclasses cannot change the update path. The cases repeat the same per-widget
     * steps and differ in the mode passed to getNextEligibleDate and the subtitle string, and case
     * 0 also adds the preference flags and the yearly limit. A null appWidgetIds array skips the
     * loop, but the base onUpdate is still called.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Typ widgetu: 0 krew pełna, 1 płytki, 2 osocze, pozostałe osocze połówkowe
        switch (widgetType) {
            case 0:
                if (appWidgetIds != null) {
                    for (int widgetId : appWidgetIds) {
                        RemoteViews views = new RemoteViews(context != null ? context.getPackageName() : null, getLayoutId());

                        Intent intent = new Intent(context, MainActivity.class);
                        // Request code 0 and an identical intent give every widget id one shared
                        // PendingIntent. FLAG_UPDATE_CURRENT refreshes it, and FLAG_IMMUTABLE is
                        // required when targeting Android 12 or higher.
                        PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        views.setOnClickPendingIntent(R.id.ivBloodLevel, pendIntent);

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // A missing or empty profile skips the whole calculation, so the widget
                        // shows 0 days and no bitmap is set on the image.
                        String profileString = prefs.getString("saved_profile", null);

                        boolean isWoman3Months = prefs.getBoolean("pref_key_woman_3_months", false);

                        // Both flags are read only in case 0, and the other cases pass false, so
                        // these settings never change the other widgets. The 4-week flag matters
                        // only when the last donation was plasma: it raises the whole-blood wait
                        // from 2 to 4 days.
                        boolean isPlasma4Weeks = prefs.getBoolean("pref_key_full_blood_plasma_4_weeks", false);

                        int daysDifference = 0;
                        if (profileString != null && !profileString.isEmpty()) {
                            try {
                                User user = new ProfileParser().parse(profileString);
                                List<BloodDonate> bloodDonates = user.getBloodDonates();
                                BloodDonate lastBloodDonate = null;
                                boolean checkWoman3Months = false;

                                if (bloodDonates != null && !bloodDonates.isEmpty()) {
                                    // Entry 0 is taken as the most recent donation, so the wait is
                                    // counted from the head of the list. An empty or null list
                                    // leaves it null, and getNextEligibleDate then returns the
                                    // current time, which gives a zero wait.
                                    lastBloodDonate = bloodDonates.get(0);
                                }

                                // Gives 23:59:59 on the donation day, or null when there is no
                                // donation. A null here makes waitDays 0.
                                Calendar lastDonationDate = DonationUtils.getDateAfterDonation(lastBloodDonate, 0);

                                // The 3-month flag applies only when the sex code is 2. With it,
                                // the whole-blood wait after whole blood is 84 days instead of 56.
                                if (isWoman3Months && user.getSex() == 2) {
                                    checkWoman3Months = true;
                                }

                                // Mode 1 asks for the next whole-blood date, and a last donation
                                // of type 4 gives its own disqualification days instead.
                                Calendar earliestDate = DonationUtils.getNextEligibleDate(lastBloodDonate, 1, checkWoman3Months, isPlasma4Weeks);

                                // The yearly limit is skipped after a type 4 entry, so the
                                // disqualification date stands.
                                if (lastBloodDonate == null || lastBloodDonate.getDonateType() != 4) {
                                    // getEarliestDate collects whole-blood donations with quantity
                                    // below 900, up to six for sex 1 and four otherwise, and
                                    // returns null until that many fall within a year. Example, in
                                    // a non-leap year with four donations spanning 330 days: 35
                                    // days are left, which is under the 56-day minimum, so it
                                    // returns the last collected donation plus 56 - 35 + 365 = 386
                                    // days.
                                    Calendar toDonationDate = DonationUtils.instance.getEarliestDate(user.getSex(), bloodDonates, checkWoman3Months);

                                    // A returned date replaces the interval date outright; the two
                                    // are not compared.
                                    if (toDonationDate != null) {
                                        earliestDate = toDonationDate;
                                    }
                                }

                                // daysDifference is the whole days left until earliestDate, or 0
                                // once that date has passed. waitDays is the full length of the
                                // wait, counted from the last donation.
                                daysDifference = (DonationUtils.daysBetween(earliestDate, Calendar.getInstance()));
                                int waitDays = DonationUtils.daysBetween(earliestDate, lastDonationDate);
                                // Worked example: the last donation was whole blood, no flags, so
                                // the wait is 56 days. With 14 days left, 14 * 10000 / 56 = 2500.
                                // The division is in float, so a zero waitDays does not throw. A
                                // positive daysDifference gives Infinity, clamped below to 10000.
                                // A zero one gives NaN, which is set to 0 like a passed date, so
                                // the level shows the wait as over.
                                float calcPer = (daysDifference * 10000.0f) / waitDays;

                                // Keeps calcPer within 0 to 10000 before it becomes a level.
                                if (calcPer > 10000) {
                                    calcPer = 10000;
                                } else if (calcPer < 0 || Float.isNaN(calcPer)) {
                                    calcPer = 0;
                                }

                                DonationLevelDrawable donationLevelDrawable = new DonationLevelDrawable(context);
                                // The level runs from 0 to 8000. A wait just begun (calcPer 10000)
                                // gives 0, and a finished wait (calcPer 0) gives 8000. With the
                                // 2500 above, (10000 - 2500) * 0.8 = 6000.
                                donationLevelDrawable.setLevel((int) ((10000 - calcPer) * 0.8f));
                                donationLevelDrawable.refresh();

                                // drawableToBitmap sizes the bitmap from the drawable's width and
                                // height, and falls back to 1 by 1 pixel when either is not
                                // positive.
                                Bitmap bitmap = DonationUtils.drawableToBitmap(donationLevelDrawable);
                                views.setImageViewBitmap(R.id.ivBloodLevel, bitmap);
                            } catch (Exception e) {
                                // Any failure while parsing or drawing lands here. daysDifference
                                // may already hold a count, so it is reset, and the image gets no
                                // bitmap from this pass.
                                daysDifference = 0;
                            }
                        }

                        views.setTextViewText(R.id.tvSubtitle, context != null ? context.getString(R.string.widget_blood) : null);
                        // The percent string is filled with the day count in daysDifference, not
                        // with calcPer.
                        views.setTextViewText(R.id.tvPercent, context != null ? context.getString(R.string.percent, Integer.valueOf(daysDifference)) : null);

                        // With a null manager the views are built but never applied.
                        if (appWidgetManager != null) {
                            appWidgetManager.updateAppWidget(widgetId, views);
                        }
                    }
                }
                super.onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            case 1:
                if (appWidgetIds != null) {
                    for (int widgetId : appWidgetIds) {
                        RemoteViews views = new RemoteViews(context != null ? context.getPackageName() : null, getLayoutId());

                        Intent intent = new Intent(context, MainActivity.class);
                        PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        views.setOnClickPendingIntent(R.id.ivBloodLevel, pendIntent);

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String profileString = prefs.getString("saved_profile", null);

                        int daysDifference = 0;
                        if (profileString != null && !profileString.isEmpty()) {
                            try {
                                User user = new ProfileParser().parse(profileString);
                                List<BloodDonate> bloodDonates = user.getBloodDonates();
                                BloodDonate lastBloodDonate = null;

                                if (bloodDonates != null && !bloodDonates.isEmpty()) {
                                    lastBloodDonate = bloodDonates.get(0);
                                }

                                Calendar lastDonationDate = DonationUtils.getDateAfterDonation(lastBloodDonate, 0);
                                // Mode 5 with both flags false: the wait is 28 days after whole
                                // blood, and 14 after plasma, half plasma or platelets.
                                Calendar toDonationDate = DonationUtils.getNextEligibleDate(lastBloodDonate, 5, false, false);

                                daysDifference = (DonationUtils.daysBetween(toDonationDate, Calendar.getInstance()));
                                int waitDays = DonationUtils.daysBetween(toDonationDate, lastDonationDate);
                                // Example: the last donation was plasma, so the wait is 14 days;
                                // with 7 days left, 7 * 10000 / 14 = 5000, and the level is (10000
                                // - 5000) * 0.8 = 4000.
                                float calcPer = (daysDifference * 10000.0f) / waitDays;

                                if (calcPer > 10000) {
                                    calcPer = 10000;
                                } else if (calcPer < 0 || Float.isNaN(calcPer)) {
                                    calcPer = 0;
                                }

                                DonationLevelDrawable donationLevelDrawable = new DonationLevelDrawable(context);
                                donationLevelDrawable.setLevel((int) ((10000 - calcPer) * 0.8f));
                                donationLevelDrawable.refresh();

                                Bitmap bitmap = DonationUtils.drawableToBitmap(donationLevelDrawable);
                                views.setImageViewBitmap(R.id.ivBloodLevel, bitmap);
                            } catch (Exception e) {
                                daysDifference = 0;
                            }
                        }

                        views.setTextViewText(R.id.tvSubtitle, context != null ? context.getString(R.string.widget_platelet) : null);
                        views.setTextViewText(R.id.tvPercent, context != null ? context.getString(R.string.percent, Integer.valueOf(daysDifference)) : null);

                        if (appWidgetManager != null) {
                            appWidgetManager.updateAppWidget(widgetId, views);
                        }
                    }
                }
                super.onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            case 2:
                if (appWidgetIds != null) {
                    for (int widgetId : appWidgetIds) {
                        RemoteViews views = new RemoteViews(context != null ? context.getPackageName() : null, getLayoutId());

                        Intent intent = new Intent(context, MainActivity.class);
                        PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        views.setOnClickPendingIntent(R.id.ivBloodLevel, pendIntent);

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String profileString = prefs.getString("saved_profile", null);

                        int daysDifference = 0;
                        if (profileString != null && !profileString.isEmpty()) {
                            try {
                                User user = new ProfileParser().parse(profileString);
                                List<BloodDonate> bloodDonates = user.getBloodDonates();
                                BloodDonate lastBloodDonate = null;

                                if (bloodDonates != null && !bloodDonates.isEmpty()) {
                                    lastBloodDonate = bloodDonates.get(0);
                                }

                                Calendar lastDonationDate = DonationUtils.getDateAfterDonation(lastBloodDonate, 0);
                                // Mode 2: the wait is 28 days after whole blood, 14 after plasma
                                // or platelets, and 2 after half plasma.
                                Calendar toDonationDate = DonationUtils.getNextEligibleDate(lastBloodDonate, 2, false, false);

                                daysDifference = (DonationUtils.daysBetween(toDonationDate, Calendar.getInstance()));
                                int waitDays = DonationUtils.daysBetween(toDonationDate, lastDonationDate);
                                // Example: half plasma was given on day D, and now is D at 10:00.
                                // The eligible date is D+2 at 23:59:59, so daysBetween gives 2
                                // days, and waitDays is also 2. That gives 10000 and level 0.
                                float calcPer = (daysDifference * 10000.0f) / waitDays;

                                if (calcPer > 10000) {
                                    calcPer = 10000;
                                } else if (calcPer < 0 || Float.isNaN(calcPer)) {
                                    calcPer = 0;
                                }

                                DonationLevelDrawable donationLevelDrawable = new DonationLevelDrawable(context);
                                donationLevelDrawable.setLevel((int) ((10000 - calcPer) * 0.8f));
                                donationLevelDrawable.refresh();

                                Bitmap bitmap = DonationUtils.drawableToBitmap(donationLevelDrawable);
                                views.setImageViewBitmap(R.id.ivBloodLevel, bitmap);
                            } catch (Exception e) {
                                daysDifference = 0;
                            }
                        }

                        views.setTextViewText(R.id.tvSubtitle, context != null ? context.getString(R.string.widget_plasma) : null);
                        views.setTextViewText(R.id.tvPercent, context != null ? context.getString(R.string.percent, Integer.valueOf(daysDifference)) : null);

                        if (appWidgetManager != null) {
                            appWidgetManager.updateAppWidget(widgetId, views);
                        }
                    }
                }
                super.onUpdate(context, appWidgetManager, appWidgetIds);
                return;
            default:
                if (appWidgetIds != null) {
                    for (int widgetId : appWidgetIds) {
                        RemoteViews views = new RemoteViews(context != null ? context.getPackageName() : null, getLayoutId());

                        Intent intent = new Intent(context, MainActivity.class);
                        PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        views.setOnClickPendingIntent(R.id.ivBloodLevel, pendIntent);

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String profileString = prefs.getString("saved_profile", null);

                        int daysDifference = 0;
                        if (profileString != null && !profileString.isEmpty()) {
                            try {
                                User user = new ProfileParser().parse(profileString);
                                List<BloodDonate> bloodDonates = user.getBloodDonates();
                                BloodDonate lastBloodDonate = null;

                                if (bloodDonates != null && !bloodDonates.isEmpty()) {
                                    lastBloodDonate = bloodDonates.get(0);
                                }

                                Calendar lastDonationDate = DonationUtils.getDateAfterDonation(lastBloodDonate, 0);
                                // Mode 3: the wait is 28 days after whole blood, 2 after plasma,
                                // and 14 after half plasma or platelets.
                                Calendar toDonationDate = DonationUtils.getNextEligibleDate(lastBloodDonate, 3, false, false);

                                daysDifference = (DonationUtils.daysBetween(toDonationDate, Calendar.getInstance()));
                                int waitDays = DonationUtils.daysBetween(toDonationDate, lastDonationDate);
                                // Example: plasma was given on day D, and now is D+1 at 12:00. One
                                // day and about 12 hours remain, which truncates to 1, and
                                // waitDays is 2. So 1 * 10000 / 2 = 5000, which gives level 4000.
                                float calcPer = (daysDifference * 10000.0f) / waitDays;

                                if (calcPer > 10000) {
                                    calcPer = 10000;
                                } else if (calcPer < 0 || Float.isNaN(calcPer)) {
                                    calcPer = 0;
                                }

                                DonationLevelDrawable donationLevelDrawable = new DonationLevelDrawable(context);
                                donationLevelDrawable.setLevel((int) ((10000 - calcPer) * 0.8f));
                                donationLevelDrawable.refresh();

                                Bitmap bitmap = DonationUtils.drawableToBitmap(donationLevelDrawable);
                                views.setImageViewBitmap(R.id.ivBloodLevel, bitmap);
                            } catch (Exception e) {
                                daysDifference = 0;
                            }
                        }

                        // Only this subtitle and mode 3 set the default case apart from cases 1
                        // and 2.
                        views.setTextViewText(R.id.tvSubtitle, context != null ? context.getString(R.string.widget_plasma_half) : null);
                        views.setTextViewText(R.id.tvPercent, context != null ? context.getString(R.string.percent, Integer.valueOf(daysDifference)) : null);

                        if (appWidgetManager != null) {
                            appWidgetManager.updateAppWidget(widgetId, views);
                        }
                    }
                }
                super.onUpdate(context, appWidgetManager, appWidgetIds);
                return;
        }
    }

    /**
     * Gives the layout resource passed to RemoteViews; onUpdate calls it once for each widget id.
     */
    public abstract int getLayoutId();
}
