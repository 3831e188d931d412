/*
 * Grants access unconditionally: authorize ignores the credentials and reports AUTHORIZED, and
 * getAuthorizedUser always returns one fixed user whose auth data is authorized with a zero start
 * time.
 */
package com.obdaro.paywall.internal;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.google.common.base.Optional;

public class AlwaysAllowAuthenticationService implements AuthenticationService {
    /**
     * Shared static instance returned by every getAuthorizedUser call, so callers always see the
     * same user object.
     */
    private static PaywallUser USER = new PaywallUser() {
        @Override
        public String getName() {
            return "NONE";
        }

        @Override
        public String getId() {
            return "0";
        }

        @Override
        public String getAuthToken() {
            return "FAKETOKEN";
        }

        @Override
        public AuthData getAuthData() {
            return AuthData.newBuilder()
                    .authorized(true)
                    .startDateMillis(0)
                    .build();
        }
    };

    @Override
    public PaywallAuthorization authorize(String username, String password) {
        // The result sets status and message only; no user is attached to it.
        return PaywallAuthData.newBuilder()
                .message("OK")
                .status(PaywallAuthorization.Status.AUTHORIZED)
                .build();
    }

    @Override
    public Optional<PaywallUser> getAuthorizedUser() {
        return Optional.of(USER);
    }

    /**
     * Nothing is stored, so logout has no effect.
     */
    @Override
    public void logout() {
    }
}
