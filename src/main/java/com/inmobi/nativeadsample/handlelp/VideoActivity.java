package com.inmobi.nativeadsample.handlelp;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays an ad's video landing page full screen, from the "url" extra, and ends when it is done.
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		// Gives the viewer pause and seek controls.
		video.setMediaController(new MediaController(this));
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Ends the activity when the video has played to its end.
				finish();
			}
		});
		// The video address comes from the "url" extra.
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		video.start();
	}
}
