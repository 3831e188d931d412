/*
 * Shows the metered-paywall message on a white background: a count line, a body text, a hairline
 * divider and a login button. Taps on the button go to a weakly held listener. setMeterInfo fills
 * the two texts from the count, limit and meter period. onMeasure stacks the children vertically,
 * summing their heights plus fixed gaps and taking the widest child as the width. onLayout then
 * places them top to bottom in the same order from those measured sizes, with a different
 * horizontal inset for the texts, the divider and the button.
 */
package com.obdaro.android.mln.articles.paywall;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.tools.data.FontUtils;

import java.lang.ref.WeakReference;

/**
 * This is the content container for info that the user will see when they have exceeded
 * their view count for the time period and they are not logged in.
 */
public class PaywallDialogView extends ViewGroup implements View.OnClickListener
{
    public static final String TAG = PaywallDialogView.class.getSimpleName();

    public interface Listener
    {
        public void onLoginRequested(PaywallDialogView view);
    }

    /**
     * Held weakly so this view does not keep its listener alive; it starts empty, so onClick does
     * nothing until setListener is called.
     */
    private WeakReference<Listener> wListener = new WeakReference<Listener>(null);

    private final TextView mMeterCount, mMeterText;
    private final View mDividerView;
    private final Button mLearnMoreButton;

    private final int mBorderPadding;
    private final int mBorderPaddingTop;
    private final int mBorderPaddingBottom;
    private final int mItemPadding;
    private final int mButtonPadding;

    public PaywallDialogView(Context context)
    {
        this(context, null);
    }

    public PaywallDialogView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PaywallDialogView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Inflates straight into this ViewGroup, so the layout's views become the children that
        // onMeasure iterates and onLayout positions.
        LayoutInflater.from(context).inflate(R.layout.paywall_dialog_view, this, true);
        mMeterCount = (TextView) findViewById(R.id.meterCount);
        mMeterText = (TextView) findViewById(R.id.meterText);
        mDividerView = findViewById(R.id.divider);
        mLearnMoreButton = (Button) findViewById(R.id.learnMoreButton);
        mLearnMoreButton.setOnClickListener(this);

        Resources res = getResources();
        // The int casts truncate each dimension to whole pixels.
        mBorderPadding = (int) res.getDimension(R.dimen.paywall_border_padding);
        mBorderPaddingTop = (int) res.getDimension(R.dimen.paywall_border_padding_top);
        mBorderPaddingBottom = (int) res.getDimension(R.dimen.paywall_border_padding_bottom);
        mItemPadding = (int) res.getDimension(R.dimen.paywall_item_padding);
        mButtonPadding = (int) res.getDimension(R.dimen.paywall_button_padding);

        FontUtils.setTypeface(mLearnMoreButton, FontUtils.InternalFont.ROBOTO_MEDIUM);
        setBackgroundColor(res.getColor(R.color.white));
    }

    /**
     * Count and limit become decimal strings for the counter line, and the body text gets the app
     * name, the limit as a number and a period phrase; for example, count 10, limit 10 and days 30
     * use the multi-day span formatted with 30.
     */
    public void setMeterInfo(int count, int limit, long days)
    {
        Resources r = getResources();

        String countStr = Integer.toString(count);
        String limitStr = Integer.toString(limit);
        String counterStr = r.getString(R.string.paywall_meter_count_text, countStr, limitStr);
        mMeterCount.setText(counterStr);

        String spanText;
        // Zero or negative periods also get the single-day wording.
        if (days <= 1) {// Handle the special case of a single day
            spanText = r.getString(R.string.paywall_meter_body_text_single_span);
        }
        else {
            spanText = r.getString(R.string.paywall_meter_body_text_span, days);
        }

        String bodyText = r.getString(R.string.paywall_meter_body_text,
                MobileLocalNews.getAppName(), limit, spanText);
        mMeterText.setText(bodyText);
    }

    public void setListener(Listener listener)
    {
        // Replaces any earlier listener; passing null clears it.
        wListener = new WeakReference<>(listener);
    }

    @Override
    public void onClick(View v)
    {
        Listener listener = wListener.get();
        if (listener != null) {
            listener.onLoginRequested(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Calculate the size first - this method is complex enough...
        int maxWidth = 0;
        // Vertical space already used: the top and bottom borders plus one gap between each pair
        // of children, so 4 children give 3 gaps.
        int maxHeight = mBorderPaddingTop + mBorderPaddingBottom +
                mItemPadding * (getChildCount() - 1);
        for (int i = 0 ; i < getChildCount() ; ++i) {
            View child = getChildAt(i);
            LayoutParams childLp = child.getLayoutParams();

            // By default, text children lose the border padding on both sides of the available
            // width.
            int widthPadding = mBorderPadding * 2;
            switch (child.getId()) {
                case R.id.divider:
                    // The divider is just a hairline, it makes no sense to add padding to it
                    widthPadding = 0;
                    break;
                case R.id.learnMoreButton:
                    widthPadding = mButtonPadding * 2;
                    break;
            }

            // getChildMeasureSpec subtracts widthPadding from the parent size, so an EXACTLY 400
            // px width with 16 px border padding gives a MATCH_PARENT text child exactly 368 px.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                    widthPadding, childLp.width);
            // The running height counts as used space, so each later child is offered only what
            // remains below the children measured before it.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                    maxHeight, childLp.height);
            child.measure(childWidthSpec, childHeightSpec);
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();

            // Store the running sums of our dimensions
            maxHeight += child.getMeasuredHeight();
            // The width is the widest child's measured width without its inset; the height is the
            // padding total plus every child's height.
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
        }
        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (!changed) {// Only update the sizes if we need to
            return;
        }

        // Children are placed in a fixed order using their measured sizes; the divider starts at x
        // 0 and the button is inset by the button padding, matching the widths subtracted in
        // onMeasure.
        int x = mBorderPadding, y = mBorderPaddingTop;
        y += layoutVertically(mMeterCount, x, y) + mItemPadding;
        y += layoutVertically(mMeterText, x, y) + mItemPadding;
        y += layoutVertically(mDividerView, 0, y) + mItemPadding;
        y += layoutVertically(mLearnMoreButton, mButtonPadding, y) + mItemPadding;
    }

    /**
     * Places the child at (x, y) with its measured size and returns its height so the caller can
     * advance y.
     */
    private int layoutVertically(View child, int x, int y)
    {
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        child.layout(x, y, x + w, y + h);
        return h;
    }
}
