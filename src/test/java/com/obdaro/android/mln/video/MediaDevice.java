package com.obdaro.android.mln.video;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The device's media playback, for the start driver and the tests: it reads the media at a URL as
 * a device's player would (an MP4's duration, tracks and timed text cues; other media play as a
 * ten-minute live stream; unreadable media fail to open). The framework's VideoView gets a surface
 * while attached; a selected timed text track sends its cues to the OnTimedTextListener.
 * Use: {@code @Config(shadows = {MediaDevice.Player.class, MediaDevice.Screen.class})} and
 * {@code ShadowMediaPlayer.setMediaInfoProvider(MediaDevice::read)}.
 */
public class MediaDevice {

    /** What the device read of a media file: its duration, track types and timed text cues. */
    static class Media extends ShadowMediaPlayer.MediaInfo {
        /**
         * A track's index here is the index the player's selectTrack gets. Cues are keyed by that
         * index, then by start time in ms.
         */
        final List<Integer> trackTypes = new ArrayList<>();
        final Map<Integer, TreeMap<Integer, String>> cues = new HashMap<>();

        Media(int duration) {
            // The 10 is Robolectric's preparation delay in ms.
            super(duration, 10);
        }
    }

    public static ShadowMediaPlayer.MediaInfo read(DataSource source) {
        byte[] bytes;
        // The URL is read from the DataSource's private field. Any failure returns null, so
        // unreadable media fail to open.
        try (InputStream in = new URL(ReflectionHelpers.<String>getField(source, "dataSource")).openStream()) {
            bytes = in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
        ByteBuffer file = ByteBuffer.wrap(bytes);
        // No top-level ftyp box means not an MP4: it plays as a 600000 ms (ten-minute) live stream
        // with no tracks.
        if (boxes(file, "ftyp").isEmpty()) {
            return new ShadowMediaPlayer.MediaInfo(600000, 10);
        }
        ByteBuffer moov = box(file, "moov");
        ByteBuffer mvhd = box(moov, "mvhd");
        // Reads the version-0 mvhd layout: timescale at payload offset 12, duration at 16,
        // unsigned. E.g. duration 12000 at timescale 1000 gives 12000 ms.
        Media media = new Media((int) (Integer.toUnsignedLong(mvhd.getInt(16)) * 1000 / mvhd.getInt(12)));
        for (ByteBuffer trak : boxes(moov, "trak")) {
            ByteBuffer mdia = box(trak, "mdia");
            // In the hdlr payload, the handler type follows 4 bytes of version and flags and 4
            // pre-defined bytes.
            int type = switch (new String(bytes(box(mdia, "hdlr"), 8, 4), StandardCharsets.ISO_8859_1)) {
                case "vide" -> MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO;
                case "soun" -> MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO;
                case "text", "sbtl" -> MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT;
                default -> MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN;
            };
            if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                // The track's index is the list size before it is added, so cues must be scheduled
                // before the add. The mdhd timescale is at offset 12 (version 0).
                scheduleCues(media, media.trackTypes.size(), file, box(mdia, "mdhd").getInt(12), box(box(mdia, "minf"), "stbl"));
            }
            media.trackTypes.add(type);
        }
        return media;
    }

    /** Each sample of a timed text track (a 16-bit length, then UTF-8 text) at its time. */
    private static void scheduleCues(Media media, int track, ByteBuffer file, int timescale, ByteBuffer stbl) {
        // stsz holds a fixed sample size at 4 (0 means a per-sample table from 12) and the count
        // at 8. stco holds its count at 4 and chunk offsets from 8. stsc and stts hold their
        // counts at 4 and entries from 8.
        ByteBuffer stts = box(stbl, "stts"), stsc = box(stbl, "stsc"), stsz = box(stbl, "stsz"), stco = box(stbl, "stco");
        int count = stsz.getInt(8);
        long[] offsets = new long[count];
        int sample = 0;
        for (int chunk = 0; chunk < stco.getInt(4); chunk++) {
            int perChunk = 0;
            // The last stsc entry whose first chunk (1-based) is at or before this chunk applies.
            // E.g. entries (1, 2) and (3, 1) give chunks 1 and 2 two samples each, and later
            // chunks one.
            for (int e = 0; e < stsc.getInt(4) && stsc.getInt(8 + 12 * e) <= chunk + 1; e++) {
                perChunk = stsc.getInt(12 + 12 * e);
            }
            long at = Integer.toUnsignedLong(stco.getInt(8 + 4 * chunk));
            // Samples past the stsz count are ignored even if the chunks list more.
            for (int k = 0; k < perChunk && sample < count; k++, sample++) {
                offsets[sample] = at;
                at += stsz.getInt(4) != 0 ? stsz.getInt(4) : stsz.getInt(12 + 4 * sample);
            }
        }
        long time = 0;
        sample = 0;
        for (int e = 0; e < stts.getInt(4); e++) {
            // Each stts entry is a run of samples with one duration. Time adds up in track units.
            for (int k = 0; k < stts.getInt(8 + 8 * e) && sample < count; k++, sample++) {
                int at = (int) offsets[sample];
                // The length is unsigned: & 0xffff keeps lengths over 32767 from going negative.
                String text = new String(bytes(file, at + 2, file.getShort(at) & 0xffff), StandardCharsets.UTF_8);
                // E.g. time 1200 at timescale 600 gives 2000 ms.
                int ms = (int) (time * 1000 / timescale);
                // Sorted by time, so selectTrack can find the cue in effect with floorEntry.
                media.cues.computeIfAbsent(track, t -> new TreeMap<>()).put(ms, text);
                // Every cue is scheduled whatever the selection; cue drops those of unselected
                // tracks.
                media.scheduleEventAtOffset(ms, (player, shadow) -> ((Player) shadow).cue(track, text));
                time += stts.getInt(12 + 8 * e);
            }
        }
    }

    private static byte[] bytes(ByteBuffer in, int at, int length) {
        byte[] bytes = new byte[length];
        // An absolute read: the buffer's position is left unchanged, which the offset-based
        // parsing relies on.
        in.get(at, bytes);
        return bytes;
    }

    /** The payloads of the boxes of a type in a payload. */
    private static List<ByteBuffer> boxes(ByteBuffer in, String type) {
        List<ByteBuffer> found = new ArrayList<>();
        // A box is a 32-bit size that includes its 8-byte header, then a 4-character type. A size
        // under 8 ends the scan rather than looping forever or stepping backwards.
        for (int at = 0, size; at + 8 <= in.limit() && (size = in.getInt(at)) >= 8; at += size) {
            if (type.equals(new String(bytes(in, at + 4, 4), StandardCharsets.ISO_8859_1))) {
                // Payload slices start at 0, so the field offsets used above are relative to the
                // payload.
                found.add(in.slice(at + 8, size - 8));
            }
        }
        return found;
    }

    private static ByteBuffer box(ByteBuffer in, String type) {
        // Takes the first box of the type; a missing box throws.
        return boxes(in, type).get(0);
    }

    /** The device's MediaPlayer: Robolectric's, with the tracks and timed text of the media read. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @RealObject
        private MediaPlayer realPlayer;
        private MediaPlayer.OnTimedTextListener textListener;
        /**
         * -1 means no track is selected.
         */
        private int selected = -1;

        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() {
            // Media read as a live stream have no track list.
            List<Integer> types = getMediaInfo() instanceof Media ? ((Media) getMediaInfo()).trackTypes : new ArrayList<>();
            MediaPlayer.TrackInfo[] tracks = new MediaPlayer.TrackInfo[types.size()];
            for (int i = 0; i < tracks.length; i++) {
                // TrackInfo's constructor is not public, so it is called by reflection.
                tracks[i] = ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                        ClassParameter.from(int.class, types.get(i)), ClassParameter.from(MediaFormat.class, new MediaFormat()));
            }
            return tracks;
        }

        /** The track's cue of the moment comes next, from the player's event handler. */
        @Implementation
        protected void selectTrack(int index) {
            selected = index;
            // The cue that began at or before the current position, posted so it arrives after
            // selectTrack returns, as player events do.
            Map.Entry<Integer, String> now = ((Media) getMediaInfo()).cues.get(index).floorEntry(getCurrentPosition());
            if (now != null) {
                getHandler().post(() -> cue(index, now.getValue()));
            }
        }

        @Implementation
        protected void deselectTrack(int index) {
            // Deselecting another track leaves the selection alone.
            if (selected == index) {
                selected = -1;
            }
        }

        @Implementation
        protected void setOnTimedTextListener(MediaPlayer.OnTimedTextListener listener) {
            textListener = listener;
        }

        void cue(int track, String text) {
            if (track == selected && textListener != null) {
                textListener.onTimedText(realPlayer, new TimedText(text, null));
            }
        }
    }

    /** The device's VideoView: the framework's own, with a surface while it is in a window. */
    @Implements(VideoView.class)
    public static class Screen extends ShadowSurfaceView {
        @Implementation
        protected void onAttachedToWindow() {
            // VideoView's own surface callbacks run, so it opens and releases its player as it
            // would on a device.
            for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(getFakeSurfaceHolder());
            }
        }

        @Implementation
        protected void onDetachedFromWindow() {
            for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceDestroyed(getFakeSurfaceHolder());
            }
        }
    }
}
