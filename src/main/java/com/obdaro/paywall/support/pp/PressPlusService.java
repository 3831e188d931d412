package com.obdaro.paywall.support.pp;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.internal.PaywallAuthData;
import com.obdaro.paywall.internal.UserStore;
import com.obdaro.paywall.internal.Utils;
import com.obdaro.paywall.support.mpp.User;
import com.obdaro.time.Clock;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.common.base.Optional;

import java.io.File;

/**
 * Press+ sign-in: the email and password are posted as a form to the configured URL, which
 * answers the subscriber in JSON ({"id", "name", "token", "authorized"}) or refuses with 401.
 */
public class PressPlusService implements AuthenticationService {

    private final PressPlusConfig.Data configData;
    private final UserStore userStore;
    private final Clock clock;

    public PressPlusService(PressPlusConfig.Data configData, File storage, Clock clock) {
        this.configData = configData;
        this.clock = clock;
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
                    .form("email", username)
                    .form("password", password);
            User user = request.code() == 200
                    ? Utils.gson().fromJson(request.body(), User.class) : null;
            if (user == null || !user.isAuthorized()) {
                return PaywallAuthData.newBuilder()
                        .message("Invalid user or password")
                        .status(PaywallAuthorization.Status.UNAUTHORIZED)
                        .build();
            }
            user.setAuthData(AuthData.createAuthAt(clock.timestamp()));
            userStore.setActiveUser(user);
            return PaywallAuthData.newBuilder()
                    .message("OK")
                    .status(PaywallAuthorization.Status.AUTHORIZED)
                    .userOptional(Optional.<PaywallUser>of(user))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return PaywallAuthData.newBuilder()
                    .message("SERVICE ERROR")
                    .status(PaywallAuthorization.Status.ERROR)
                    .build();
        }
    }

    @Override
    public Optional<PaywallUser> getAuthorizedUser() {
        return userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
    }

    @Override
    public void logout() {
        userStore.removeUser();
    }
}
