package com.obdaro.android.mln.ads.mediation;

/**
 * The id a mediator serves ads for: the settings' banner mediation id or DFP ad unit.
 */
public class MediatorId {
    private final String mValue;

    /**
     * Holds the value as given, with no check, so null stays null.
     */
    public MediatorId(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
