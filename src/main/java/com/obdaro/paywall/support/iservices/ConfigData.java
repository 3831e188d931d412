package com.obdaro.paywall.support.iservices;

/**
 * iServices' settings: the server's URL and CGI script, the site's AuthControlID, how the
 * password is sent (hashMethod: none, MD5, SHA-1, MD5-CR or SHA-1-CR, the last two with the
 * private key), whether refusals carry an error message, and how many days a sign-in stays
 * valid.
 */
public class ConfigData {
    private String url;
    private String cgiScript;
    private String authControlId;
    private String privateKey;
    private String hashMethod;
    private boolean errorInfo;
    private int loginValidDurationDays;

    public String getUrl() {
        return url;
    }

    public String getCgiScript() {
        return cgiScript;
    }

    public String getAuthControlId() {
        return authControlId;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getHashMethod() {
        return hashMethod;
    }

    public boolean isErrorInfo() {
        return errorInfo;
    }

    public int getLoginValidDurationDays() {
        return loginValidDurationDays;
    }
}
