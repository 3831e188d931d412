package com.obdaro.paywall.support.mpp;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.PaywallUser;

/**
 * A subscriber as the sign-in service answers in JSON:
 * {"id": "...", "name": "...", "token": "...", "authorized": true}.
 */
public class User implements PaywallUser {
    private String id;
    private String name;
    private String token;
    private boolean authorized;
    private AuthData authData;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getAuthToken() {
        return token;
    }

    @Override
    public AuthData getAuthData() {
        return authData;
    }

    public void setAuthData(AuthData authData) {
        this.authData = authData;
    }

    public boolean isAuthorized() {
        return authorized;
    }
}
