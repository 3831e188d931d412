package com.obdaro.android.mln.ads.adagogo;

/**
 * The places an Adagogo ad is made for; getId is the type's id in ad requests and metrics.
 */
public enum AdagogoAdType {
    BANNER("1"),
    FEED("2"),
    MOBILE_FRONT_BANNER("3"),
    MOBILE_FRONT_BOX("4"),
    RETINA_BANNER("5");

    private final String id;

    AdagogoAdType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The type with the id, or null.
     */
    public static AdagogoAdType fromId(String id) {
        for (AdagogoAdType type : values()) {
            // Compared from the constant's side, so a null id gives null instead of throwing.
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
