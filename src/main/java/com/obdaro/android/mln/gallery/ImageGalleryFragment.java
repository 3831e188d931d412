/*
 * Shows one gallery image from a media item passed in the fragment arguments. The image is loaded
 * into a zoomable PhotoView. Below it a footer shows the title and the description with the credit
 * appended. Tapping the photo slides the footer in or out. The isAnimating flag keeps a new toggle
 * from starting while a slide-out is still running. An empty media item makes the fragment finish
 * its activity and return no view.
 */
package com.obdaro.android.mln.gallery;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.content.data.Article;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fragment that displays an image in the gallery
 *
 */
public class ImageGalleryFragment extends Fragment {
	
	public static final int SHOW_FOOTER = 0x02;
	public static final int HIDE_FOOTER = 0x01;
	
	public static final int HIDE_DELAY = 7500;
	
	@SuppressWarnings("unused")
	private Integer mImageOrder;
	
	private boolean mDescriptionVisible = false;
	private boolean isAnimating = false;
	
	private LinearLayout mFooterLayout;
	
	private Article.MediaItem mMediaItem;

	private static final String TAG = ImageGalleryFragment.class.getSimpleName();
	public static final String ARG_MEDIA_ITEM = TAG + ".ARG_MEDIA_ITEM";
	
	private static final String CREDIT_SPACING = "\n\n";
	
	/**
	 * Images are cached in memory and on disk, show the no-image tile until loaded, and decode as
	 * RGB_565, two bytes per pixel, which halves memory against ARGB_8888.
	 */
	private static final DisplayImageOptions DEFAULT_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.showStubImage(R.drawable.tile_noimage)
										.cacheOnDisc(true)
										.imageScaleType(ImageScaleType.EXACTLY)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The arguments must hold ARG_MEDIA_ITEM; absent arguments or an absent item make the
		// calls below throw.
		mMediaItem = (Article.MediaItem) this.getArguments().getSerializable(ARG_MEDIA_ITEM);
		
		View imageGalleryItemView = null;
		
		// Should not have a gallery fragment holding a media item with nulls in this case.
		boolean mediaItemIsNoSize = (mMediaItem.size() == 0);
		// With no entries the host activity is finished, if still attached, and null is returned
		// as the view.
		if (mediaItemIsNoSize) {
			Log.i(TAG, "ImageGallery loaded with no media items to display");
			Activity parentActivity = getActivity();
			if (parentActivity != null) {
				parentActivity.finish();
			}
		}
		else {
			imageGalleryItemView = inflater.inflate(R.layout.gallery_item, container, false);

			PhotoView imageView = (PhotoView)imageGalleryItemView.findViewById(R.id.image);
			
			ImageLoader imageLoader = ImageLoader.getInstance();
	
			// The URL comes from getEntry() here without the null check made on the entry further
			// down.
			imageLoader.displayImage(mMediaItem.getEntry().getUrl(), imageView, DEFAULT_DISPLAY_OPTIONS);
	
			// Each tap on the photo flips the footer between shown and hidden.
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View v, float x, float y) {
					toggleFooter();
				}
			});
			
			// Footer
			mFooterLayout = (LinearLayout)imageGalleryItemView.findViewById(R.id.footerLayout);
		    FrameLayout descriptionLayout = (FrameLayout)imageGalleryItemView.findViewById(R.id.descriptionLayout);
		    TextView descriptionTitleTextView = (TextView)imageGalleryItemView.findViewById(R.id.descriptionTitle);
		    TextView descriptionContentTextView = (TextView)imageGalleryItemView.findViewById(R.id.descriptionContent);
	      
			Article.MediaEntry mediaEntry = mMediaItem.getEntry();
			
			String descriptionTitleText = null;
			String descriptionContentText =	null;
			String descriptionCreditText = null;;
			if (mediaEntry != null) {
				descriptionTitleText = mediaEntry.getTitle();
				descriptionContentText = mediaEntry.getDescription();
				descriptionCreditText = mediaEntry.getCredit();
			}
			// An empty or null credit is ignored; otherwise it follows the description after a
			// blank line, so description "Harbor at dawn" and credit "Photo: staff" become "Harbor
			// at dawn\n\nPhoto: staff", and a null description becomes just the credit.
			if ((descriptionCreditText != null) && (descriptionCreditText.length() > 0)) {
				if (descriptionContentText != null) {
					descriptionContentText = descriptionContentText.concat(CREDIT_SPACING).concat(descriptionCreditText);
				}
				else {
					descriptionContentText = descriptionCreditText;
				}
			}
		
			if ((descriptionLayout != null) && (descriptionLayout.getVisibility() != View.VISIBLE)) {
				descriptionLayout.setVisibility(View.VISIBLE);
			}
			
			boolean hasDescription = false;
			// Title and content are shown independently; each is hidden with GONE when null or
			// empty so it takes no space.
			if ((descriptionTitleText != null) && (descriptionTitleText.length() != 0)) {
				hasDescription = true;
				descriptionTitleTextView.setText(descriptionTitleText);
				descriptionTitleTextView.setVisibility(View.VISIBLE);
			}
			else {
				descriptionTitleTextView.setVisibility(View.GONE);
			}
			if ((descriptionContentText != null) && (descriptionContentText.length() != 0)) {
				hasDescription = true;
				descriptionContentTextView.setText(descriptionContentText);
				descriptionContentTextView.setVisibility(View.VISIBLE);
			}
			else {
				descriptionContentTextView.setVisibility(View.GONE);
			}
			
			mDescriptionVisible = hasDescription;
			// With neither title nor content there is nothing to show, so the footer starts
			// hidden, and a later tap slides in an empty footer.
			if (!hasDescription) {
				mFooterLayout.setVisibility(View.GONE);
			}
		}
		
		return imageGalleryItemView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onPause");
		mMediaItem.getOrder();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		mMediaItem.getOrder();
	}
	
	public Article.MediaItem getMediaItem() {
		return mMediaItem;
	}
	
	/**
	 * Shows/Hides the footer based on the current visibility of the header/footer
	 */
	private void toggleFooter(){
		// Taps during a running animation are ignored; the current visibility decides the
		// direction.
		if(isAnimating == false){
			if(mFooterLayout.getVisibility() == View.VISIBLE){
				hideFooter();
			} else {
				showFooter();
			}
		}
	}
	
	/**
	 * Shows the bottom header (footer)
	 */
	private void showFooter(){
		try {
			// Any failure here, such as getActivity() returning null after detach, is caught and
			// printed, and the footer keeps its state.
			final Animation bottomUpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.gallery_footer_slidein);
			bottomUpAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {
					// The footer is made visible as the slide-in starts, and the flag is cleared
					// at that moment, so taps are accepted again during the slide-in.
					mFooterLayout.setVisibility(View.VISIBLE);
					isAnimating = false;
				}
			});
			isAnimating = true;
			mFooterLayout.startAnimation(bottomUpAnimation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the bottom header (footer)
	 */
	private void hideFooter(){
		try {
			final Animation bottomDownAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.gallery_footer_slideout);
			bottomDownAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// The footer stays visible while sliding out and only becomes GONE at the end,
					// which is also when taps are accepted again.
					mFooterLayout.setVisibility(View.GONE);
					isAnimating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {}
			});
			isAnimating = true;
			mFooterLayout.startAnimation(bottomDownAnimation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
