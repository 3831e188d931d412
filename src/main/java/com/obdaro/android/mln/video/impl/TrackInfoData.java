package com.obdaro.android.mln.video.impl;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The tracks of a prepared video, each with its position in the media, which MediaPlayer's
 * selectTrack and deselectTrack take.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TrackInfoData {

    private final List<PositionedTrackInfo> tracks;

    /** No video: no tracks. */
    public TrackInfoData() {
        // A null array gives no tracks, so every lookup is empty and captions read as unavailable.
        this(null);
    }

    public TrackInfoData(MediaPlayer.TrackInfo[] trackInfos) {
        ImmutableList.Builder<PositionedTrackInfo> builder = ImmutableList.builder();
        if (trackInfos != null) {
            for (int i = 0; i < trackInfos.length; i++) {
                // The array index is kept with each track, since filtering by type would otherwise
                // lose it.
                builder.add(new PositionedTrackInfo(trackInfos[i], i));
            }
        }
        tracks = builder.build();
    }

    /** The tracks of a type (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_...), in the media's order. */
    public List<PositionedTrackInfo> getPositionedTrackInfosForType(int trackType) {
        // Builds a new list on every call; a type with no tracks gives an empty list.
        ImmutableList.Builder<PositionedTrackInfo> builder = ImmutableList.builder();
        for (PositionedTrackInfo track : tracks) {
            if (track.getTrackInfo().getTrackType() == trackType) {
                builder.add(track);
            }
        }
        return builder.build();
    }

    /** Whether the video has a timed text track. */
    public boolean isClosedCaptioningAvailable() {
        // Only timed text tracks count as captions.
        return !getPositionedTrackInfosForType(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT).isEmpty();
    }

    public static class PositionedTrackInfo {
        private final MediaPlayer.TrackInfo trackInfo;
        private final int positionInMedia;

        PositionedTrackInfo(MediaPlayer.TrackInfo trackInfo, int positionInMedia) {
            this.trackInfo = trackInfo;
            this.positionInMedia = positionInMedia;
        }

        public MediaPlayer.TrackInfo getTrackInfo() {
            return trackInfo;
        }

        public int getPositionInMedia() {
            return positionInMedia;
        }
    }
}
