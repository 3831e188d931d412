/*
 * Authenticates subscribers against a remote customer-service endpoint over HTTP GET and keeps the
 * signed-in user in a file-backed UserStore. authorize builds a query string with credential
 * parameters from getUserCredValue, parses the XML reply into a User, stamps it with the clock's
 * time and stores it as the active user. The constructor loads any stored active user, checks it
 * again over the network and removes it when that check says so. getAuthorizedUser and logout only
 * read or clear the store.
 */
package com.obdaro.paywall.support.iservices;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.internal.PaywallAuthData;
import com.obdaro.paywall.internal.UserStore;
import com.obdaro.paywall.internal.Utils;
import com.obdaro.time.Clock;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;

import java.io.File;

public class IServicesAuthService implements AuthenticationService {

    /**
     * Two endpoints: AUTH_PATH takes credentials for login, REAUTH_PATH takes an occupant ID to
     * re-check a stored user.
     */
    private final static String AUTH_PATH = "/custservice/web/xmlauthlogin.xml";
    private final static String REAUTH_PATH = "/custservice/web/authtrack.xml";
    private ConfigData configData;
    private UserStore userStore;
    private Clock clock;

    public IServicesAuthService(ConfigData configData, File storage, Clock clock) {
        this.configData = configData;
        userStore = new ISASUserStore(storage);
        this.clock = clock;
        // The cast to User below relies on ISASUserStore converting stored JSON into User objects.
        Optional<PaywallUser> optional = userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
        if (optional.isPresent()) {
            User user = (User) optional.get();
            // A true result drops the stored user: this happens on a 200 reply without a valid
            // auth, or on any other status.
            if (revalidateActiveUserByNetwork(user)) {
                logout();
            }
        }

    }

    @Override
    public PaywallAuthorization authorize(String username, String password) {
        User user = null;
        PaywallAuthorization result;
        try {
            // The URL is base URL, CGI script and path, then AuthControlID, the Email and Password
            // (plus Encoding and Seed) parameters, and ErrorInfo, concatenated without encoding.
            String url = configData.getUrl() +
                    configData.getCgiScript() +
                    AUTH_PATH + "?" +
                    "AuthControlID=" + configData.getAuthControlId() +
                    getUserCredValue(username, password,
                            configData.getPrivateKey(),
                            configData.getHashMethod()) +
                    "&ErrorInfo=" + configData.isErrorInfo();
            HttpRequest request = HttpRequest.get(url);
            request.accept("application/xml");
            // Any status below 400 is parsed as XML; otherwise user stays null and the result
            // reports USER NOT FOUND.
            if (request.code() < 400) {
                user = User.readUserFromXMLStream(request.stream());
            }
            if (user != null && user.isAuthorized()) {
                // The auth time comes from the injected clock, and the stamped user is persisted
                // before the result is built.
                AuthData authData = AuthData.createAuthAt(clock.timestamp());
                user.setAuthData(authData);
                userStore.setActiveUser(user);
                result = PaywallAuthData.newBuilder()
                        .message("OK")
                        .userOptional(Optional.<PaywallUser>of(user))
                        .status(PaywallAuthorization.Status.AUTHORIZED)
                        .build();
            } else {
                result = PaywallAuthData.newBuilder()
                        .message(user == null ? "USER NOT FOUND" : user.getErrorMessage())
                        .status(PaywallAuthorization.Status.UNAUTHORIZED)
                        .build();
            }

        } catch (Exception e) {
            // Any exception from the request, parsing or the store becomes an ERROR result, so
            // authorize does not throw.
            e.printStackTrace();
            result = PaywallAuthData.newBuilder()
                    .message("SERVICE ERROR")
                    .status(PaywallAuthorization.Status.ERROR)
                    .build();
        }
        return result;
    }

    /**
     * Returns the query fragment carrying email and password. Hash method matching ignores case; a
     * null, empty or unknown method sends the password as given. Example: hashMethod "md5" yields
     * "&Email=" + username + "&Password=" + lowercase hex MD5 of the UTF-8 password +
     * "&Encoding=MD5".
     */
    @VisibleForTesting
    static String getUserCredValue(String username, String password, String privateKey, String hashMethod) {
        String result = null;
        if (Strings.isNullOrEmpty(hashMethod)) {
            //do nothing;
        } else if ("MD5".equalsIgnoreCase(hashMethod)) {
            HashFunction hf = Hashing.md5();
            HashCode hc = hf.newHasher()
                    .putString(password, Charsets.UTF_8)
                    .hash();
            result = "&Password=" + hc.toString() + "&Encoding=MD5";
        } else if ("SHA-1".equalsIgnoreCase(hashMethod)) {
            HashFunction hf = Hashing.sha1();
            HashCode hc = hf.newHasher()
                    .putString(password, Charsets.UTF_8)
                    .hash();
            result = "&Password=" + hc.toString() + "&Encoding=SHA-1";
        } else if ("MD5-CR".equalsIgnoreCase(hashMethod)) {
            HashFunction hf = Hashing.md5();
            HashCode hc = hf.newHasher()
                    .putString(password, Charsets.UTF_8)
                    .hash();
            // Challenge-response variants hash twice: the hex of the first hash, the current time
            // in milliseconds as the seed, then the private key (empty when null) are fed in that
            // order, and the seed is sent alongside the digest.
            String step1 = hc.toString();
            String seed = Long.toString(System.currentTimeMillis());
            hc = hf.newHasher()
                    .putString(step1, Charsets.UTF_8)
                    .putString(seed, Charsets.UTF_8)
                    .putString(MoreObjects.firstNonNull(privateKey, ""), Charsets.UTF_8)
                    .hash();
            result = "&Password=" + hc.toString() + "&Encoding=MD5-CR&Seed=" + seed;
        } else if ("SHA-1-CR".equalsIgnoreCase(hashMethod)) {
            HashFunction hf = Hashing.sha1();
            HashCode hc = hf.newHasher()
                    .putString(password, Charsets.UTF_8)
                    .hash();
            String step1 = hc.toString();
            String seed = Long.toString(System.currentTimeMillis());
            hc = hf.newHasher()
                    .putString(step1, Charsets.UTF_8)
                    .putString(seed, Charsets.UTF_8)
                    .putString(MoreObjects.firstNonNull(privateKey, ""), Charsets.UTF_8)
                    .hash();
            result = "&Password=" + hc.toString() + "&Encoding=SHA-1-CR&Seed=" + seed;
        }
        if (result == null) {
            result = "&Password=" + password;
        }
        return "&Email=" + username + result;
    }

    @Override
    public Optional<PaywallUser> getAuthorizedUser() {
        return userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
    }

    /**
     * Returns true when the stored user should be discarded: status 200 gives the negation of
     * User.validUserAuth on the reply, any other status keeps the default true. Request exceptions
     * are not caught here and reach the constructor.
     */
    @VisibleForTesting
    boolean revalidateActiveUserByNetwork(User user) {
        boolean result = true;
        String occId = user.getOccupantId();
        String url = configData.getUrl() +
                configData.getCgiScript() +
                REAUTH_PATH + "?" +
                "AuthControlID=" + configData.getAuthControlId() +
                "&OccupantID=" + occId +
                "&ErrorInfo=" + configData.isErrorInfo();
        HttpRequest request = HttpRequest.get(url);
        request.accept("application/xml");
        if (request.code() == 200) {
            result = !User.validUserAuth(request.stream());
        }
        return result;
    }

    @Override
    public void logout() {
        userStore.removeUser();
    }

    /**
     * Store subtype that serializes users with the shared Gson as the concrete User class, both
     * when writing and reading back.
     */
    private class ISASUserStore extends UserStore {

        private ISASUserStore(File storage) {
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
            return gson.fromJson(user, User.class);
        }
    }
}
