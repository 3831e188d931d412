package com.obdaro.android.mln.settings;

/**
 * The push service's registration of this device, as stored under AppSettings.GCM_PUSH_REG_ID
 * and AppSettings.GCM_PUSH_REG_TIME: the key the push service issued and when it was registered
 * (epoch milliseconds).
 */
public class PushRegistrationId {
    private final String mKey;
    private final long mRegTime;

    /**
     * Both values are kept as given; a null key or zero time is not rejected.
     */
    public PushRegistrationId(String key, long regTime) {
        mKey = key;
        mRegTime = regTime;
    }

    public String getKey() {
        return mKey;
    }

    public long getRegTime() {
        return mRegTime;
    }
}
