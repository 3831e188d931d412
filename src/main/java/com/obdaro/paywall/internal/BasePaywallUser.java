package com.obdaro.paywall.internal;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.PaywallUser;

/**
 * What the services' users share: the name, whether the service authorized them, and when they
 * signed in on this device.
 */
public abstract class BasePaywallUser implements PaywallUser {
    protected String name;
    /**
     * Subclasses fill name and authorized. authData changes only through setAuthData.
     */
    protected boolean authorized;
    /**
     * authData stays null until a sign-in on this device sets it. UserStore forgets a stored user
     * without it.
     */
    private AuthData authData;

    @Override
    public String getName() {
        return name;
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
