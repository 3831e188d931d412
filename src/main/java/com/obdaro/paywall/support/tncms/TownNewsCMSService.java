package com.obdaro.paywall.support.tncms;

import com.obdaro.paywall.internal.FormSignInService;
import com.obdaro.time.Clock;

import java.io.File;

/**
 * TownNews CMS sign-in: the username and password are posted as a form to the configured URL.
 */
public class TownNewsCMSService extends FormSignInService {

    public TownNewsCMSService(FormSignInService.Data configData, File storage, Clock clock) {
        super(configData, "username", storage, clock);
    }
}
