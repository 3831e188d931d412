package com.obdaro.paywall.support.pp;

import com.obdaro.paywall.internal.FormSignInService;
import com.obdaro.time.Clock;

import java.io.File;

/**
 * Press+ sign-in: the email and password are posted as a form to the configured URL.
 */
public class PressPlusService extends FormSignInService {

    public PressPlusService(FormSignInService.Data configData, File storage, Clock clock) {
        super(configData, "email", storage, clock);
    }
}
