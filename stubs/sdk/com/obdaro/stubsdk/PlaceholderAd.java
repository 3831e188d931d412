/*
 * Not an outside library: a helper that the ad-network stand-ins in stubs/sdk share. It makes the
 * plain placeholder creative that a filled request shows (a solid-colour box with the network's
 * name) and takes its taps, a solid-colour placeholder image file for native ads, and hands the
 * stand-ins' callbacks to the main thread.
 */
package com.obdaro.stubsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class PlaceholderAd {

	private PlaceholderAd() {
	}

	/** Runs the callback on the main thread, after the caller's current work, as an SDK would. */
	public static void onMainThread(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}

	/**
	 * Replaces the host's children with a box of the given colour and height (dp) that shows the
	 * network's name in white, and returns the box.
	 */
	public static TextView show(ViewGroup host, String network, int color, int heightDp) {
		TextView creative = new TextView(host.getContext());
		creative.setText(network);
		creative.setTextColor(Color.WHITE);
		creative.setTypeface(Typeface.DEFAULT_BOLD);
		creative.setGravity(Gravity.CENTER);
		creative.setBackgroundColor(color);
		float density = host.getResources().getDisplayMetrics().density;
		host.removeAllViews();
		host.addView(creative, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Math.round(heightDp * density)));
		return creative;
	}

	/** The creative takes the touches on it, as an ad's page does; a touch that ends on it runs the tap. */
	public static void onTap(View creative, final Runnable tap) {
		creative.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					tap.run();
				}
				return true;
			}
		});
	}

	/**
	 * Writes a small solid-colour PNG named for the network into the cache folder and returns its
	 * file:// address, for native ads whose images the app loads itself.
	 */
	public static String imageUri(Context context, String network, int color) {
		File file = new File(context.getCacheDir(), "placeholder-ad-" + network + ".png");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(solidPng(16, 16, color));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Can't write " + file, e);
		}
		return "file://" + file.getAbsolutePath();
	}

	static byte[] solidPng(int width, int height, int color) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < height; y++) {
			deflater.write(0); // no filter
			for (int x = 0; x < width; x++) {
				deflater.write(Color.red(color));
				deflater.write(Color.green(color));
				deflater.write(Color.blue(color));
			}
		}
		deflater.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, default compression, filter, no interlace
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
