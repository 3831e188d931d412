/*
 * Lays out one article-stream row as a vertical stack of title, border text, header image, summary
 * and divider, with an optional call-to-action label drawn over the image's bottom-right corner.
 * setItem shows or hides each child depending on which of the item's optional fields are present,
 * and skips the work when the new item has the same id as the last one bound. clearItem lets that
 * previous item clean up and resets that check. onMeasure positions each visible child below the
 * previous one, choosing the gap by which element came just before. The child fields stay null
 * until findChildViews has run.
 */
package com.obdaro.android.mln.categoryviewer.articlestream;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.tools.data.FontUtils;
import com.obdaro.android.tools.data.StringUtils;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public class ArticleStreamItemView extends ArticleStreamBaseView {
    private TextView headerImageTitle;
    private TextView borderText;
    private ImageView headerImage;
    private TextView articleSummary;
    private TextView callToActionView;
    private View dividerView;

    /**
     * Item currently bound; null before the first bind and after clearItem, which makes the next
     * setItem rebind every child.
     */
    private StreamItem lastItem = null;
    int paddingTop;
    /**
     * Gaps in pixels between pairs of elements, read from dimension resources and truncated to int
     * in the constructor.
     */
    int marginTitleBorder;
    int marginTitleImage;
    int marginTitleDescription;
    int marginTitleDivider;
    int marginBorderImage;
    int marginImageDescription;
    int marginImageDivider;
    int marginDescriptionDivider;
    int marginCallToAction;
    int paddingBottom;
    /**
     * Image height as a fraction of its width, applied in onMeasure.
     */
    float imageHeightRatio;


    public ArticleStreamItemView(Context context) {
        this(context, null);
    }

    public ArticleStreamItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleStreamItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources res = getResources();
        paddingTop = (int) res.getDimension(R.dimen.stream_padding_top);
        marginTitleBorder = (int) res.getDimension(R.dimen.stream_margin_title_border);
        marginTitleImage = (int) res.getDimension(R.dimen.stream_margin_title_image);
        marginTitleDescription = (int) res.getDimension(R.dimen.stream_margin_title_description);
        marginTitleDivider = (int) res.getDimension(R.dimen.stream_margin_title_divider);
        marginBorderImage = (int) res.getDimension(R.dimen.stream_margin_border_image);
        marginImageDescription = (int) res.getDimension(R.dimen.stream_margin_image_description);
        marginImageDivider = (int) res.getDimension(R.dimen.stream_margin_image_divider);
        marginDescriptionDivider = (int)res.getDimension(R.dimen.stream_margin_description_divider);
        marginCallToAction = (int) res.getDimension(R.dimen.stream_margin_call_to_action);
        final TypedValue tmpValue = new TypedValue();
        // The resource is read as a raw float value rather than a dimension, so it must be
        // declared as a float.
        res.getValue(R.dimen.stream_image_width_to_height_ratio, tmpValue, true);
        imageHeightRatio = tmpValue.getFloat();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Id of the last child placed, used to choose the next gap; R.id.none means nothing has
        // been placed yet.
        int lastElt = R.id.none;
        int currentY = paddingTop;

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);

        if (headerImageTitle.getVisibility() == VISIBLE) {
            // Text children get whatever height is left below currentY, in the parent's height
            // mode.
            measureChild(headerImageTitle, widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(height - currentY, mode));
            LayoutParams.setXY(headerImageTitle, 0, currentY);
            currentY += headerImageTitle.getMeasuredHeight();
            lastElt = headerImageTitle.getId();
        }
 
        if (borderText.getVisibility() == VISIBLE) {
            if (lastElt == headerImageTitle.getId()) {
                currentY += marginTitleBorder;
            }
            measureChild(borderText, widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(height - currentY, mode));
            LayoutParams.setXY(borderText, 0, currentY);
            currentY += borderText.getMeasuredHeight();
            lastElt = borderText.getId();
        }

        if (headerImage.getVisibility() == View.VISIBLE) {
            // The gap depends on the element directly above; with nothing visible above, the image
            // starts right at the top padding.
            if (lastElt == borderText.getId()) {
                currentY += marginBorderImage;
            } else if (lastElt == headerImageTitle.getId()) {
                currentY += marginTitleImage;
            }
            final int imgWidth = width - getPaddingLeft() - getPaddingRight();
            // Example: width 1080, no side padding, ratio 0.5 gives imgWidth 1080 and imgHeight
            // 540; the image itself is measured at the full width, only its height comes from the
            // padded width.
            int imgHeight = Math.round(imageHeightRatio * imgWidth);
            headerImage.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(imgHeight, MeasureSpec.EXACTLY));
            LayoutParams.setXY(headerImage, 0, currentY);
            currentY += headerImage.getMeasuredHeight();
            lastElt = headerImage.getId();
            // The call to action overlays the image's bottom-right corner and takes no extra height
            if (callToActionView.getVisibility() == VISIBLE) {
                measureChild(callToActionView, widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(headerImage.getMeasuredHeight(), mode));
                // Example: image 1080 by 540 placed at y 100 leaves currentY at 640; a 200 by 60
                // label with margin 16 goes to x 1080-200-16 = 864 and y 640-60-16 = 564.
                final int callToActionX = headerImage.getMeasuredWidth()
                        - callToActionView.getMeasuredWidth() - marginCallToAction;
                final int callToActionY = currentY
                        - callToActionView.getMeasuredHeight() - marginCallToAction;
                LayoutParams.setXY(callToActionView, callToActionX, callToActionY);
            }
        }

        if (articleSummary.getVisibility() == VISIBLE) {
            if (lastElt == headerImage.getId()) {
                currentY += marginImageDescription;
            } else if (lastElt == headerImageTitle.getId()) {
                currentY += marginTitleDescription;
            }
            measureChild(articleSummary, widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(height - currentY, mode));
            LayoutParams.setXY(articleSummary, 0, currentY);
            currentY += articleSummary.getMeasuredHeight();
            lastElt = articleSummary.getId();
        }

        // The divider gap follows the last visible element; when only border text is visible, no
        // gap is added.
        if (lastElt == headerImageTitle.getId()) {
            currentY += marginTitleDivider;
        } else if (lastElt == headerImage.getId()) {
            currentY += marginImageDivider;
        } else if (lastElt == articleSummary.getId()) {
            currentY += marginDescriptionDivider;
        }
        measureChild(dividerView, widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height - currentY, mode));
        LayoutParams.setXY(dividerView, 0, currentY);
        currentY += dividerView.getMeasuredHeight();

        // The reported height is the bottom of the divider, whatever height the parent offered.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), currentY);
    }

    private void setTitle(StreamItem item) {
        Optional<String> oTitle = item.getTitle();
        if (oTitle.isPresent()) {
            headerImageTitle.setVisibility(VISIBLE);
            headerImageTitle.setText(oTitle.get());
        } else {
            headerImageTitle.setVisibility(GONE);
            // Clearing the text as well keeps a reused row from holding the previous title.
            headerImageTitle.setText("");
        }
    }

    private void setImage(StreamItem item) {

        int summaryMaxLines;
        Optional<String> oUrl = item.getImageUrl();
        if (oUrl.isPresent()) {
            String url = oUrl.get();
            headerImage.setVisibility(VISIBLE);
            // The placeholder colour depends only on the URL length mod 3, so the same URL always
            // gets the same stub while loading.
            headerImage.setImageResource(STUB_COLORS[url.length() % 3]);
            ImageLoader imageLoader = ImageLoader.getInstance();
            List<String> cacheKeys = MemoryCacheUtils.findCacheKeysForImageUri(
                    url, imageLoader.getMemoryCache());
            final DisplayImageOptions.Builder uilArgs = new DisplayImageOptions.Builder();
            // If the image is already in the memory cache, memory-only options are used; otherwise
            // the default options apply. Both get a fade-in.
            if (cacheKeys.isEmpty()) {
                uilArgs.cloneFrom(DEFAULT_DISPLAY_OPTS);
            } else {
                uilArgs.cloneFrom(MEM_ONLY_DISPLAY_OPTS);
            }
            uilArgs.displayer(new FadeDisplayer());
            imageLoader.displayImage(url, headerImage, uilArgs.build());
            // Holds a resource id, resolved to the actual line count after the branch.
            summaryMaxLines = R.integer.stream_w_img_summary_max_lines;
        } else {
            headerImage.setVisibility(GONE);
            headerImage.setImageResource(getStubImageId());
            summaryMaxLines = R.integer.stream_wo_img_summary_max_lines;
        }
        final Resources resources = getResources();
        articleSummary.setMaxLines(resources.getInteger(summaryMaxLines));
    }

    @Override
    protected void findChildViews() {
        headerImageTitle = (TextView) findViewById(R.id.headerImageTitle);
        borderText = (TextView) findViewById(R.id.borderText);
        headerImage = (ImageView) findViewById(R.id.headerImage);
        articleSummary = (TextView) findViewById(R.id.articleSummary);
        callToActionView = (TextView) findViewById(R.id.callToAction);
        dividerView = findViewById(R.id.streamDivider);

        FontUtils.setTypeface(headerImageTitle, FontUtils.InternalFont.ROBOTO_MEDIUM);
        FontUtils.setTypeface(borderText, FontUtils.InternalFont.ROBOTO_MEDIUM);
        FontUtils.setTypeface(articleSummary, FontUtils.InternalFont.ROBOTO_MEDIUM);
    }

    public void clearItem() {
        if (lastItem != null) {
            // Runs the old item's cleanup once, then forgets it so the next setItem cannot skip
            // rebinding.
            lastItem.onViewCleanup(this);
            lastItem = null;
        }
    }

    @Override public void setItem(StreamItem item) {
        super.setItem(item);
        Preconditions.checkNotNull(item);

        // Rebinds only when the id changes; an item with the same id but different fields leaves
        // the views as they are. Objects.equal also treats two null ids as equal.
        if (lastItem == null || !Objects.equal(lastItem.getId(), item.getId())) {
            getContext().getResources();
            setTitle(item);
            setBorderText(item);
            setImage(item);
            setSummary(item);
            setCallToAction(item);

            lastItem = item;
        }
    }

    private void setSummary(StreamItem item) {
        if (item.getDescription().isPresent()) {
            final String flatSummary = item.getDescription().get();
            articleSummary.setVisibility(VISIBLE);
            // The text is cut to at most 800 characters, then each run of two or more characters
            // matching StringUtils.WHITESPACE_CHARCLASS becomes one space; a single such character
            // is kept as is.
            final int charCount = Math.min(flatSummary.length(), 800);
            final String cleanedSummary = flatSummary
                    .substring(0, charCount)
                    .replaceAll(StringUtils.WHITESPACE_CHARCLASS + "{2,}", " ")
                    ;
            articleSummary.setText(cleanedSummary);
        } else {
            articleSummary.setVisibility(GONE);
        }
    }

    private void setBorderText(StreamItem item) {
        if (item.getBorderMessage().isPresent()) {
            borderText.setVisibility(VISIBLE);
            borderText.setText(item.getBorderMessage().get());
        } else {
            borderText.setVisibility(GONE);
        }
    }

    private void setCallToAction(StreamItem item) {
        if (item.getCallToAction().isPresent()) {
            String callToAction = item.getCallToAction().get();
            callToActionView.setText(callToAction);
            callToActionView.setVisibility(VISIBLE);
        } else {
            callToActionView.setVisibility(GONE);
        }

    }
}
