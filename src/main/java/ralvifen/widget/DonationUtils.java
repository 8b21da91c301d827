package ralvifen.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.wojewgames.ralvifen.model.BloodDonate;

import drawable.DonationLevelDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stateless date helpers. The single instance exists only so getEarliestDate, an instance method,
 * can be called.
 */
public final class DonationUtils {
    public static final DonationUtils instance = new DonationUtils();

    public static Calendar getDateAfterDonation(BloodDonate bloodDonate, int addDays){
        if(bloodDonate != null){
            Calendar donationDate = Calendar.getInstance();
            // The model's month is 1-based while Calendar's is 0-based, hence the minus 1. The
            // time is set to 23:59:59.000, so day counts against the current time run to the end
            // of the target day, and two such dates differ by whole days whenever they were made.
            // add() rolls over months and years, so day 30 plus 5 lands in the next month.
            donationDate.set(bloodDonate.getYear(), bloodDonate.getMonth() - 1, bloodDonate.getDay(), 23, 59, 59);
            donationDate.set(Calendar.MILLISECOND, 0);
            donationDate.add(Calendar.DATE, addDays);

            return donationDate;
        }

        return null;
    }

    /**
     * mode uses the donation type codes 1, 2, 3 and 5. A null donation or an unknown type gives
     * the current time. A known type with any other mode gives null. Type 4 ignores the mode and
     * both flags. check3Months affects only a whole-blood last donation, and check4Weeks affects
     * only a plasma one, where it changes just mode 1 from 2 to 4 days.
     */
    public static Calendar getNextEligibleDate(BloodDonate bloodDonate, int mode, boolean check3Months, boolean check4Weeks){
        Calendar eligibleDate = null;
        Integer donationType = null;

        if(bloodDonate != null){
            donationType = bloodDonate.getDonateType();
        }

        if(donationType != null && donationType == 1){
            // Krew pełna
            if(check3Months){
                // Jeśli kobieta ma ustawioną flagę 3 miesięcy
                if(mode == 1){
                    // Zwykły
                    eligibleDate = getDateAfterDonation(bloodDonate, 84);
                }else if(mode == 2){
                    // Osocze
                    eligibleDate = getDateAfterDonation(bloodDonate, 28);
                }else if(mode == 3){
                    // Osocze połówkowe
                    eligibleDate = getDateAfterDonation(bloodDonate, 28);
                }else if(mode == 5){
                    // Płytki
                    eligibleDate = getDateAfterDonation(bloodDonate, 28);
                }
            }else{
                // Jeśli flaga 3 miesięcy nie jest ustawiona
                if(mode == 1){
                    // Zwykły
                    eligibleDate = getDateAfterDonation(bloodDonate, 56);
                }else if(mode == 2){
                    // Osocze
                    eligibleDate = getDateAfterDonation(bloodDonate, 28);
                }else if(mode == 3){
                    // Osocze połówkowe
                    eligibleDate = getDateAfterDonation(bloodDonate, 28);
                }else if(mode == 5){
                    // Płytki
                    eligibleDate = getDateAfterDonation(bloodDonate, 28);
                }
            }
        }else if(donationType != null && donationType == 2){
            // Osocze
            if(check4Weeks){
                // Jeśli ma ustawioną flagę 4 tygodnie
                if(mode == 1){
                    // Zwykły
                    eligibleDate = getDateAfterDonation(bloodDonate, 4);
                }else if(mode == 2){
                    // Osocze
                    eligibleDate = getDateAfterDonation(bloodDonate, 14);
                }else if(mode == 3){
                    // Osocze połówkowe
                    eligibleDate = getDateAfterDonation(bloodDonate, 2);
                }else if(mode == 5){
                    // Płytki
                    eligibleDate = getDateAfterDonation(bloodDonate, 14);
                }
            }else{
                // Jeśli nie ma ustawionej flagi 4 tygodnie
                if(mode == 1){
                    // Zwykły
                    eligibleDate = getDateAfterDonation(bloodDonate, 2);
                }else if(mode == 2){
                    // Osocze
                    eligibleDate = getDateAfterDonation(bloodDonate, 14);
                }else if(mode == 3){
                    // Osocze połówkowe
                    eligibleDate = getDateAfterDonation(bloodDonate, 2);
                }else if(mode == 5){
                    // Płytki
                    eligibleDate = getDateAfterDonation(bloodDonate, 14);
                }
            }
        }else if(donationType != null && donationType == 3){
            // Osocze połówkowe
            if(mode == 1){
                // Zwykły
                eligibleDate = getDateAfterDonation(bloodDonate, 2);
            }else if(mode == 2){
                // Osocze
                eligibleDate = getDateAfterDonation(bloodDonate, 2);
            }else if(mode == 3){
                // Osocze połówkowe
                eligibleDate = getDateAfterDonation(bloodDonate, 14);
            }else if(mode == 5){
                // Płytki
                eligibleDate = getDateAfterDonation(bloodDonate, 14);
            }
        }else if(donationType != null && donationType == 4){
            // Dyskwalifikacja czasowa
            eligibleDate = getDateAfterDonation(bloodDonate, bloodDonate.getDisqualificationDays());
        }else if(donationType != null && donationType == 5){
            // Płytki
            if(mode == 1){
                // Zwykły
                eligibleDate = getDateAfterDonation(bloodDonate, 2);
            }else if(mode == 2){
                // Osocze
                eligibleDate = getDateAfterDonation(bloodDonate, 14);
            }else if(mode == 3){
                // Osocze połówkowe
                eligibleDate = getDateAfterDonation(bloodDonate, 14);
            }else if(mode == 5){
                // Płytki
                eligibleDate = getDateAfterDonation(bloodDonate, 14);
            }
        }else{
            // The current time makes the remaining-days count 0.
            eligibleDate = Calendar.getInstance();
        }

        return eligibleDate;
    }

    /**
     * Returns startDate minus endDate in whole days, truncated toward zero. Both are read on
     * their own wall clock, so a daylight-saving change between them costs no day. It returns 0
     * when either date is null or when endDate is after startDate, so the result is never
     * negative.
     * Example: a start of day 10 at 23:59:59 and an end of day 7 at 10:00 differ by 3 days and
     * about 14 hours, which gives 3.
     */
    public static int daysBetween(Calendar startDate, Calendar endDate){
        int days = 0;

        if(startDate != null && endDate != null) {
            Date calendarEndDateTime = endDate.getTime();
            if(!calendarEndDateTime.after(startDate.getTime())) {
                long startWallTime = startDate.getTimeInMillis() + startDate.get(Calendar.ZONE_OFFSET) + startDate.get(Calendar.DST_OFFSET);
                long endWallTime = calendarEndDateTime.getTime() + endDate.get(Calendar.ZONE_OFFSET) + endDate.get(Calendar.DST_OFFSET);
                days = (int) ((startWallTime - endWallTime) / (1000 * 60 * 60 * 24));
            }
        }

        return days;
    }

    public static Bitmap drawableToBitmap(DonationLevelDrawable drawable) {
        Bitmap bitmap;
        // Bitmap.createBitmap rejects a zero or negative size, so an unsized drawable falls back
        // to 1x1.
        if (drawable.width > 0 && drawable.height > 0) {
            bitmap = Bitmap.createBitmap(drawable.width, drawable.height, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw so the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // Najwcześniejsza data kolejnej donacji krwi pełnej przy rocznym limicie donacji
    public final Calendar getEarliestDate(int sex, List<BloodDonate> bloodDonates, boolean isWoman3Months) {
        int maksIlo;
        List<BloodDonate> listBloodDonateToMax = new ArrayList<>();

        // The whole-blood donation cap for one year: 6 for sex 1, and 4 for any other value.
        if(sex == 1){
            maksIlo = 6;
        }else{
            maksIlo = 4;
        }

        if(bloodDonates != null){
            for (BloodDonate bloodDonate : bloodDonates) {
                // Only type 1 entries with a quantity under 900 count. Because the list is read
                // from the start, these are the most recent qualifying donations, up to the cap.
                if(bloodDonate.getDonateType() == 1 && bloodDonate.getQuantity() < 900) {
                    if(listBloodDonateToMax.size() < maksIlo){
                        listBloodDonateToMax.add(bloodDonate);
                    }
                }
            }
        }

        // Fewer qualifying donations than the cap means the limit is not reached, and the method
        // returns null.
        if(listBloodDonateToMax.size() == maksIlo){
            BloodDonate bloodDonateFirst = listBloodDonateToMax.get(0);
            BloodDonate bloodDonateEnd = listBloodDonateToMax.get(listBloodDonateToMax.size() - 1);

            // The span in days from the oldest counted donation (the end of the list) to the
            // newest (the start).
            int daysDiffDates = daysBetween(getDateAfterDonation(bloodDonateFirst, 0),
                                                    getDateAfterDonation(bloodDonateEnd, 0));
            int maksDays = 365;

            int year = Calendar.getInstance().get(Calendar.YEAR);
            // Leap status comes from the current calendar year, not from the donation dates. In a
            // leap year the span also gets one extra day.
            boolean isLeapYear = ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0));

            if(isLeapYear){
                daysDiffDates += 1;
                maksDays = 366;
            }

            // A span of a full year or more means the cap does not bind, and the method returns
            // null.
            if(daysDiffDates < maksDays){
                int daysLeft = maksDays - daysDiffDates;

                // Data po upływie roku od ostatniej donacji na liście
                Calendar calendarEndDate = getDateAfterDonation(bloodDonateEnd, maksDays);
                // Worked example: 365 days and a span of 330 leave daysLeft = 35. That is under
                // 56, so the result is the oldest donation + 21 + 365, which is the newest
                // donation + 56. With a span of 300, daysLeft = 65, and the result is the oldest
                // donation + 365.
                int minDays = isWoman3Months ? 84 : 56;

                if(daysLeft < minDays){
                    calendarEndDate = getDateAfterDonation(bloodDonateEnd, (minDays - daysLeft) + maksDays);
                }

                return calendarEndDate;
            }else{
                return null;
            }
        }else{
            return null;
        }
    }
}
