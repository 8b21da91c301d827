package com.wojewgames.ralvifen.model;

import java.util.List;

/**
 * The saved profile. sex is 1 or 2; bloodDonates runs newest first.
 */
public class User {
    private int sex;
    private List<BloodDonate> bloodDonates;

    public int getSex() {
        return sex;
    }

    public List<BloodDonate> getBloodDonates() {
        return bloodDonates;
    }
}
