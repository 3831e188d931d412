/*
 * Stand-in for InMobi's CustomView (com.inmobi.re.container.CustomView), an ad service that is not
 * rebuilt here: a button of its browser's bar, drawn as a plain word for its icon type (black
 * when it acts, white when it is an inactive forward button).
 */
package com.inmobi.re.container;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CustomView extends View {

	public enum SwitchIconType {
		CLOSE_ICON("Close"), REFRESH("Refresh"), BACK("Back"), FORWARD_ACTIVE("Forward"),
		FORWARD_INACTIVE("Forward");

		final String mWord;

		SwitchIconType(String word) {
			mWord = word;
		}
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SwitchIconType mType;

	public CustomView(Context context, float density, SwitchIconType type) {
		super(context);
		mPaint.setTextSize(14 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setSwitchInt(type);
	}

	public void setSwitchInt(SwitchIconType type) {
		mType = type;
		setContentDescription(type.mWord);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(mType == SwitchIconType.FORWARD_INACTIVE ? Color.WHITE : Color.BLACK);
		float baseline = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
		canvas.drawText(mType.mWord, getWidth() / 2f, baseline, mPaint);
	}
}
