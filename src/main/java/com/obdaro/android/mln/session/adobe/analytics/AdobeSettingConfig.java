package com.obdaro.android.mln.session.adobe.analytics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The Adobe Analytics setting: whether it is on.
 */
public class AdobeSettingConfig {
    /**
     * Read by Gson from "enabled"; false when the field is absent.
     */
    @Expose
    @SerializedName("enabled")
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
