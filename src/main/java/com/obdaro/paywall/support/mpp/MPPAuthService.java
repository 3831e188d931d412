/*
 * Authenticates against a JSON endpoint, sending a single token parameter built from the username
 * and the configured key. A reply below 400 is read as a User; an authorized one gets the clock's
 * timestamp and becomes the active user in the file-backed store. getAuthorizedUser and logout
 * only read or clear that store, and the constructor does no network work.
 */
package com.obdaro.paywall.support.mpp;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.internal.PaywallAuthData;
import com.obdaro.paywall.internal.SimpleEncryptor;
import com.obdaro.paywall.internal.UserStore;
import com.obdaro.paywall.internal.Utils;
import com.obdaro.time.Clock;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;

import java.io.File;

public class MPPAuthService implements AuthenticationService {

    private ConfigData configData;
    private UserStore userStore;
    private Clock clock;

    public MPPAuthService(ConfigData configData, File storage, Clock clock) {
        this.configData = configData;
        userStore = new MPPUserStore(storage);
        this.clock = clock;
    }

    @Override
    public PaywallAuthorization authorize(String username, String password) {
        PaywallAuthorization result;
        try {
            // '&token=' is appended directly, so getUrl must already contain a '?' query.
            String url = configData.getUrl() + "&token=";
            // The token is the SimpleEncryptor.xorEncrypt output for username and key, immediately
            // followed by the lowercase hex MD5 of username, password and key fed in that order;
            // no separator is added.
            String message = SimpleEncryptor.xorEncrypt(username, configData.getKey());
            HashFunction hf = Hashing.md5();
            HashCode hc = hf.newHasher()
                    .putString(username, Charsets.UTF_8)
                    .putString(password, Charsets.UTF_8)
                    .putString(configData.getKey(), Charsets.UTF_8)
                    .hash();
            final String token = message + hc.toString();
            HttpRequest request = HttpRequest.get(url + token);
            request.accept("application/json");
            final Gson gson = Utils.gson();
            User user = null;
            // Default result, kept when a user is parsed but is not authorized.
            result = PaywallAuthData.newBuilder()
                    .message("FAILURE")
                    .status(PaywallAuthorization.Status.UNAUTHORIZED)
                    .userOptional(Optional.<PaywallUser>absent())
                    .build();

            // Status 400 or above leaves user null, which gives the 'Invalid user or password'
            // result below.
            if (request.code() < 400) {
                user = gson.fromJson(request.reader(), User.class);
            }

            if (user != null) {
                if (user.isAuthorized()) {
                    AuthData authData = AuthData.createAuthAt(clock.timestamp());
                    user.setAuthData(authData);
                    userStore.setActiveUser(user);
                    result = PaywallAuthData.newBuilder()
                            .message("OK")
                            .status(PaywallAuthorization.Status.AUTHORIZED)
                            .userOptional(Optional.<PaywallUser>of(user))
                            .build();
                }
            } else {
                result = PaywallAuthData.newBuilder()
                        .message("Invalid user or password")
                        .status(PaywallAuthorization.Status.UNAUTHORIZED)
                        .userOptional(Optional.<PaywallUser>absent())
                        .build();
            }

        } catch (Exception e) {
            // Exceptions from the request, JSON parsing or the store become an ERROR result with
            // no user.
            result = PaywallAuthData.newBuilder()
                    .message("SERVICE ERROR")
                    .status(PaywallAuthorization.Status.ERROR)
                    .userOptional(Optional.<PaywallUser>absent())
                    .build();
        }
        return result;
    }

    @Override
    public Optional<PaywallUser> getAuthorizedUser() {
        return userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
    }

    @Override
    public void logout() {
        userStore.removeUser();
    }

    /**
     * Store subtype converting users to and from JSON as User; a stored record whose id is null or
     * empty reads back as null.
     */
    private class MPPUserStore extends UserStore {

        private MPPUserStore(File storage) {
            super(storage);
        }

        @Override
        public String converUserToJson(PaywallUser user) {
            final Gson gson = Utils.gson();
            return gson.toJson(user, User.class);
        }

        @Override
        public PaywallUser converUserFromJson(String user) {
            final Gson gson = Utils.gson();
            User u = gson.fromJson(user, User.class);
            // A record without an id counts as absent, so null is returned instead of a partial
            // user.
            if (Strings.isNullOrEmpty(u.getId())) {
                u = null;
            }
            return u;
        }
    }
}
