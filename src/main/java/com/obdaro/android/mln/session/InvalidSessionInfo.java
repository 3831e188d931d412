package com.obdaro.android.mln.session;

/**
 * Stands for a session that could not be made: closed, with no id of its own.
 */
public class InvalidSessionInfo extends SessionInfo {
    /**
     * One shared instance: every invalid session has the same fixed id.
     */
    private static final InvalidSessionInfo INSTANCE = new InvalidSessionInfo();

    public static InvalidSessionInfo getInstance() {
        return INSTANCE;
    }

    private InvalidSessionInfo() {
    }

    @Override
    public String getSessionId() {
        return "INVALID_SESSION";
    }

    /**
     * Always closed.
     */
    @Override
    public boolean isClosed() {
        return true;
    }
}
