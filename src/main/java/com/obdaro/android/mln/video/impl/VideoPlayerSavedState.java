/*
 * Carries a player's video URL, position and playing flag through Android's view state saving. The
 * owner wraps its super state in a new instance and sets the fields, and the framework parcels it
 * and rebuilds it through CREATOR. Fields are written after the superclass's state, in a fixed
 * order: position, playing flag, URL.
 */
package com.obdaro.android.mln.video.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * What a player keeps of itself across a recreation of its screen: the video, where it was, and
 * whether it played.
 */
public class VideoPlayerSavedState extends View.BaseSavedState {

    private int lastPosition;
    private boolean wasPlaying;
    private String url;

    public VideoPlayerSavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * The reads must follow the same order as writeToParcel. Reordering either side would shift
     * every field.
     */
    private VideoPlayerSavedState(Parcel in) {
        super(in);
        lastPosition = in.readInt();
        // The flag travels as an int, 1 for true and 0 for false, and any non-zero value reads
        // back as true.
        wasPlaying = in.readInt() != 0;
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(lastPosition);
        out.writeInt(wasPlaying ? 1 : 0);
        out.writeString(url);
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public boolean wasPlaying() {
        return wasPlaying;
    }

    public void setWasPlaying(boolean wasPlaying) {
        this.wasPlaying = wasPlaying;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The framework looks up this field by name to rebuild the state, so it must stay public
     * static and be named CREATOR.
     */
    public static final Parcelable.Creator<VideoPlayerSavedState> CREATOR = new Parcelable.Creator<VideoPlayerSavedState>() {
        @Override
        public VideoPlayerSavedState createFromParcel(Parcel in) {
            return new VideoPlayerSavedState(in);
        }

        @Override
        public VideoPlayerSavedState[] newArray(int size) {
            return new VideoPlayerSavedState[size];
        }
    };
}
