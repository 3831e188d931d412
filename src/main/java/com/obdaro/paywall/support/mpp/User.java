package com.obdaro.paywall.support.mpp;

import com.obdaro.paywall.internal.BasePaywallUser;

/**
 * A subscriber as the sign-in service answers in JSON:
 * {"id": "...", "name": "...", "token": "...", "authorized": true}.
 */
public class User extends BasePaywallUser {
    private String id;
    private String token;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getAuthToken() {
        return token;
    }
}
