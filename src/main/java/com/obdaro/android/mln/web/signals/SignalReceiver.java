/*
 * Callback contract through which parsed web signals are delivered, one method per signal kind,
 * plus a readiness notice.
 */
package com.obdaro.android.mln.web.signals;

public interface SignalReceiver {
    public void onOpenSignal(OpenSignal signal);

    public void onAppEvent(AppEventSignal signal);

    public void onNavigationSignal(NavigationSignal signal);

    public void onReady();

    public void onAdSignal(AdSignal signal);
}
