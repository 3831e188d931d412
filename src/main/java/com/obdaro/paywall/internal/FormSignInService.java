/*
 * Posts the sign-in form with HttpRequest and turns a 200 JSON answer into a User. It stamps that
 * user with the clock's time and writes it to the UserStore file. getAuthorizedUser reads the file
 * back, and the store drops the user once it is older than loginValidDurationDays. Subclasses
 * supply the form's user-name field and the storage file through the protected constructor.
 */
package com.obdaro.paywall.internal;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.support.mpp.User;
import com.obdaro.time.Clock;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.common.base.Optional;

import java.io.File;

/**
 * Sign-in by a form: the user name, under the field that the service names, and the password are
 * posted to the configured URL, which answers the subscriber in JSON ({"id", "name", "token",
 * "authorized"}) or refuses with 401. Press+ and TownNews CMS sign in this way.
 */
public abstract class FormSignInService implements AuthenticationService {

    /** The sign-in URL, and how many days a sign-in stays valid. */
    public static class Data {
        private String url;
        private int loginValidDurationDays;

        public String getUrl() {
            return url;
        }

        public int getLoginValidDurationDays() {
            return loginValidDurationDays;
        }
    }

    private final Data configData;
    private final String userField;
    private final UserStore userStore;
    private final Clock clock;

    protected FormSignInService(Data configData, String userField, File storage, Clock clock) {
        this.configData = configData;
        this.userField = userField;
        this.clock = clock;
        // Users are converted as the User class in both directions, so only that type's fields are
        // written and read back, whatever PaywallUser is passed in.
        userStore = new UserStore(storage) {
            @Override
            public String converUserToJson(PaywallUser user) {
                return Utils.gson().toJson(user, User.class);
            }

            @Override
            public PaywallUser converUserFromJson(String user) {
                return Utils.gson().fromJson(user, User.class);
            }
        };
    }

    @Override
    public PaywallAuthorization authorize(String username, String password) {
        try {
            HttpRequest request = HttpRequest.post(configData.getUrl())
                    .accept("application/json")
                    .form(userField, username)
                    .form("password", password);
            // code() sends the request. Any status other than 200, including 401, gives null and
            // so the UNAUTHORIZED outcome, and a 200 body whose user is not authorized is refused
            // the same way.
            User user = request.code() == 200
                    ? Utils.gson().fromJson(request.body(), User.class) : null;
            if (user == null || !user.isAuthorized()) {
                return PaywallAuthData.newBuilder()
                        .message("Invalid user or password")
                        .status(PaywallAuthorization.Status.UNAUTHORIZED)
                        .build();
            }
            // The sign-in time must be set before storing, because the store checks it against the
            // valid duration when reading the user back and discards a user without it.
            user.setAuthData(AuthData.createAuthAt(clock.timestamp()));
            userStore.setActiveUser(user);
            return PaywallAuthData.newBuilder()
                    .message("OK")
                    .status(PaywallAuthorization.Status.AUTHORIZED)
                    .userOptional(Optional.<PaywallUser>of(user))
                    .build();
        } catch (Exception e) {
            // Network errors, Gson parse errors and store write failures all end here, so
            // authorize answers with an ERROR outcome instead of throwing.
            e.printStackTrace();
            return PaywallAuthData.newBuilder()
                    .message("SERVICE ERROR")
                    .status(PaywallAuthorization.Status.ERROR)
                    .build();
        }
    }

    @Override
    public Optional<PaywallUser> getAuthorizedUser() {
        // Reading also expires the user: a stale or unreadable stored user is deleted, and absent
        // is returned.
        return userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
    }

    @Override
    public void logout() {
        userStore.removeUser();
    }
}
