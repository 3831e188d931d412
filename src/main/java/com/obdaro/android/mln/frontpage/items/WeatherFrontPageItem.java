/*
 * Full-row weather item whose view is a horizontal scroll view around a WeatherWidget. The item
 * keeps a weak reference to the widget of the view it made or refilled last. Through it,
 * updateWeather pushes new data straight to the widget, and updateViewForItem shows any data
 * stored earlier. Touches on the view pass through a gesture detector. A single tap opens
 * ViewCategoryActivity at the weather subcategory, but only after setClickTarget has been called.
 */
package com.obdaro.android.mln.frontpage.items;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.weather.WeatherWidget;
import com.obdaro.android.mln.weather.data.WeatherLocationData;

import java.lang.ref.WeakReference;

public class WeatherFrontPageItem extends FrontPageItem
implements View.OnTouchListener, GestureDetector.OnGestureListener{
	
	public static String ID = "-20000";

	private GestureDetector mDetector;
	private WeatherLocationData mWeatherData;
	private MlnUri mLaunchWeather = null;

	/**
	 * Starts as an empty reference, so an updateWeather call before any view exists only stores
	 * the data.
	 */
	private WeakReference<WeatherWidget> wWidget = new WeakReference<WeatherWidget>(null);

	public WeatherFrontPageItem() {
		super(ID, TYPE_ID_WEATHER, FULL_ROW);
	}
	
	public void setClickTarget(Subcategory subcategory) {
		// Until this is called, mLaunchWeather stays null and taps on the widget are ignored.
		mLaunchWeather = MlnUri.create(subcategory.getParent().getId(), subcategory.getId());
	}
	
	@Override
	public View createViewForItem(Context context) {
		HorizontalScrollView hsv = new HorizontalScrollView(context);
		hsv.setHorizontalScrollBarEnabled(false);
		WeatherWidget view = new WeatherWidget(context, R.layout.weather_widget_current, true);
		// updateWeather pushes go to the widget of the view made or reused last.
		wWidget = new WeakReference<WeatherWidget>(view);
		hsv.addView(view);
		return hsv;
	}
	
	@Override
	public void updateViewForItem(View view) {
		WeatherWidget widget = (WeatherWidget) ((HorizontalScrollView) view).getChildAt(0);
		// A row view made for an earlier item is reused, so its widget is now the one to update.
		wWidget = new WeakReference<WeatherWidget>(widget);
		if(mWeatherData != null){
			widget.setWeather(mWeatherData);
		}
		// A new detector is made on each update for the view's context. onTouch needs it, so
		// touches are handled only after an update.
		mDetector = new GestureDetector(view.getContext(), this);
		view.setOnTouchListener(this);
	}
	
	public static WeatherFrontPageItem create() {
		return new WeatherFrontPageItem();
	}

	@Override
	public Object getDataItem(){
		return mWeatherData;
	}


	/**
	 * Stores the weather data and shows it in the widget, if one exists
	 * @param data
	 */
	public void updateWeather(WeatherLocationData data) {
		mWeatherData = data;
		if (mWeatherData != null && wWidget.get() != null)
			wWidget.get().setWeather(mWeatherData);
	}

	private void launchWeatherClick(Context context) {
 		MLNSession session = MLNSession.getExistingInstance(context);
 		Event event = session.getEventFactory().createWeatherWidgetClickedEvent();
		session.recordEvent(event);
 		
 		Intent intent = new Intent(context, ViewCategoryActivity.class);
 	    intent.putExtra(ViewCategoryActivity.EXTRA_TARGET_URI, mLaunchWeather);
 		context.startActivity(intent);
	} 

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled =  false;
		// onSingleTapUp returns true, so the detector reports true on the finger-up of a tap.
		// Scrolls and flings return false and fall through, which lets the scroll view move.
		if(mLaunchWeather != null  && mDetector.onTouchEvent(event)) {
			launchWeatherClick(v.getContext());
			handled =  true;
		}	
		return handled;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
