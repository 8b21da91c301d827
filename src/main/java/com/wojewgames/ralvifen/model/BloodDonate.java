package com.wojewgames.ralvifen.model;

/**
 * One entry of the donation history. donateType: 1 whole blood, 2 plasma, 3 half plasma,
 * 4 temporary disqualification, 5 platelets. month is 1-based.
 */
public class BloodDonate {
    private int donateType;
    private int year;
    private int month;
    private int day;
    private int quantity;
    private int disqualificationDays;

    public int getDonateType() {
        return donateType;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getDisqualificationDays() {
        return disqualificationDays;
    }
}
