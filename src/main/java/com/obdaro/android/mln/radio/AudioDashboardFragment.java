/*
 * The bar is driven by StreamingAudioService.State objects on the services bus, which it listens
 * to only while resumed. Each state shows or hides the view and fills in its texts. Its buttons
 * send actions to the service through startService. mVisible makes sure the listener hears once
 * per real change between shown and hidden.
 */
package com.obdaro.android.mln.radio;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * A bar that shows while audio plays: what plays, with pause/play and stop. Back closes it and
 * stops the audio.
 */
public class AudioDashboardFragment extends Fragment {

    /**
     * Called only when the bar flips between shown and hidden, not for every state.
     */
    public interface DashboardVisibleListener {
        void onVisibilityChanged(boolean visible);
    }

    private DashboardVisibleListener mListener;
    private View mView;
    private TextView mTitle;
    private TextView mSubtitle;
    private Button mToggle;
    /**
     * The last visibility reported to the listener. It starts false to match the view, which
     * starts GONE.
     */
    private boolean mVisible = false;

    public void setVisibilityListener(DashboardVisibleListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.audio_dashboard, container, false);
        mTitle = (TextView) mView.findViewById(R.id.audioTitle);
        mSubtitle = (TextView) mView.findViewById(R.id.audioSubtitle);
        mToggle = (Button) mView.findViewById(R.id.audioToggle);
        mToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToService(StreamingAudioService.ACTION_TOGGLE);
            }
        });
        mView.findViewById(R.id.audioStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
        // Stays hidden until a state carrying an entry arrives.
        mView.setVisibility(View.GONE);
        return mView;
    }

    private Bus getServicesBus() {
        return ((MobileLocalNews) getActivity().getApplication()).getServicesBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden unless a running audio service, which produces what it plays, says otherwise.
        onAudioState(new StreamingAudioService.State(null, false));
        // Otto calls a registered producer as soon as this subscriber registers, so registering
        // after the reset lets a running service's state override it. With no service registered,
        // the bar stays hidden.
        getServicesBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // States posted while paused are missed, which is why onResume starts again from hidden.
        getServicesBus().unregister(this);
    }

    @Subscribe
    public void onAudioState(StreamingAudioService.State state) {
        // A null entry means nothing plays. The texts are left as they were, since the view is
        // about to be hidden anyway.
        boolean visible = state.getEntry() != null;
        if (visible) {
            mTitle.setText(state.getEntry().getTitle());
            mSubtitle.setText(state.getEntry().getSubtitle());
            mToggle.setText(state.isPlaying() ? R.string.audio_pause : R.string.audio_play);
        }
        mView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Two states in a row that both carry an entry, such as pause then play, call the listener
        // at most once.
        if (visible != mVisible) {
            mVisible = visible;
            if (mListener != null) {
                mListener.onVisibilityChanged(visible);
            }
        }
    }

    /**
     * Closes the dashboard and stops the audio; false when it is not showing.
     */
    public boolean onBackPressed() {
        if (!mVisible) {
            return false;
        }
        stop();
        return true;
    }

    private void stop() {
        sendToService(StreamingAudioService.ACTION_STOP);
        // The bar hides at once rather than waiting for the state the service posts when it is
        // destroyed.
        onAudioState(new StreamingAudioService.State(null, false));
    }

    private void sendToService(String action) {
        Context context = getActivity();
        // If the service is not running, this creates it. Its onStartCommand stops it for
        // ACTION_STOP, and also for ACTION_TOGGLE when it has no player.
        context.startService(new Intent(context, StreamingAudioService.class).setAction(action));
    }
}
