/*
 * Hosts a PaywallDialogView and decides on every resume whether the paywall should still be shown.
 * onResume reads the paywall status, meter status and meter policy from the existing session. If
 * the paywall is off, the user is authorized, the count is under the limit or no policy exists, it
 * asks the host activity to dismiss the fragment; that activity must implement
 * PaywallStatusListener. Otherwise it fills the dialog with the count, the limit and the period in
 * days, and a login tap opens PaywallLoginActivity.
 */
package com.obdaro.android.mln.articles.paywall;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.paywall.Paywall;
import com.obdaro.paywall.PaywallStatus;
import com.obdaro.paywall.meter.MeterPolicy;
import com.obdaro.paywall.meter.MeterStatus;
import com.google.common.base.Optional;

/**
 * A fragment that is commonly displayed over other fragments when the user
 * shouldn't be allowed to view the content they requested to.
 * <p>
 * This fragment expects its parent activity to extend the
 * {@link com.obdaro.android.mln.articles.paywall.PaywallFragment.PaywallStatusListener PaywallStatusListener}
 * interface to get the results when the user logged in.
 */
public class PaywallFragment extends Fragment implements PaywallDialogView.Listener
{
    public static final String TAG = PaywallFragment.class.getSimpleName();

    public static final String ARG_RESET_MSECS = ".ARG_RESET_MSECS";

    private static final String ARG_COUNT = TAG + ".ARG_COUNT";
    private static final String ARG_LIMIT = TAG + ".ARG_LIMIT";

    private PaywallDialogView mDialogView;
    private String mResetMessage;
    private String mCount, mLimit;

    public interface PaywallStatusListener
    {
        public void onPaywallDismissed(PaywallFragment paywallFragment);
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static PaywallFragment newInstance()
    {
        Bundle args = new Bundle();
        PaywallFragment fragment = new PaywallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_paywall_meter, container, false);
        mDialogView = (PaywallDialogView) v.findViewById(R.id.paywallDialog);
        // The fragment registers itself, and the dialog view holds it only weakly.
        mDialogView.setListener(this);

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so coming back from the login screen re-reads the status and
        // dismisses the paywall once the user is authorized.
        Context context = getActivity();
        MLNSession mlnSession = MLNSession.getExistingInstance(context);
        Paywall paywall = mlnSession.getPaywall();
        PaywallStatus status = paywall.getStatus();
        MeterStatus meterStatus = status.getMeterStatus();
        Optional<MeterPolicy> oMp = paywall.getMeterPolicy();

        // If for whatever reason we display Paywall alert without having the right info, just
        // dismiss it
        if (!status.isPaywallEnabled() || status.isUserAuthorized() ||
                meterStatus.getCount() < meterStatus.getLimit() || !oMp.isPresent()) {
            // With limit 5, a count of 4 dismisses; a count of 5 or more reaches setMeterInfo, but
            // only with an enabled paywall, an unauthorized user and a present policy. getListener
            // throws if the activity lacks the interface.
            getListener().onPaywallDismissed(this);
            return;
        }

        MeterPolicy mp = oMp.get();
        mDialogView.setMeterInfo(meterStatus.getCount(), meterStatus.getLimit(),
                mp.getMeterPeriodInDays());
    }

    @Override
    public void onLoginRequested(PaywallDialogView view)
    {
        Context context = getActivity();
        // Started without extras or a result request; the fragment learns the outcome only by
        // re-reading the status in onResume.
        Intent intent = new Intent(context, PaywallLoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Resolves the host activity as the listener on each call and throws a RuntimeException naming
     * the required interface if the activity does not implement it.
     */
    private PaywallStatusListener getListener()
    {
        Activity activity = getActivity();
        if (!(activity instanceof PaywallStatusListener)) {
            throw new RuntimeException(TAG + " Must be contained by an activity that implements " +
                    PaywallStatusListener.class.getCanonicalName());
        }
        return (PaywallStatusListener)activity;
    }
}
