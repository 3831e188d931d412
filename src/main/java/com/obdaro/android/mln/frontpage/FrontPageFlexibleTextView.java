/*
 * A ViewGroup that stacks one TextView per string vertically and shows only as many as fit in its
 * height, pushed to the bottom edge. setTextList copies the strings, inflates missing children up
 * to MAX_VIEWS, sets their text and requests layout. onMeasure adds child heights until the padded
 * height is reached and keeps the leftover height in mContentPad. onLayout then places children
 * from that offset, slides newly shown ones in from the side set by setAnimationDirection, records
 * how many fit and hides the rest. setActiveText fades entries between the two alpha values, and
 * clicks are passed by child index to weakly held listeners.
 */
package com.obdaro.android.mln.frontpage;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.tools.data.FontUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FrontPageFlexibleTextView extends ViewGroup implements View.OnClickListener {
    //Constants
    public final static int FROM_LEFT =-1;
    public final static int FROM_RIGHT = 1;
    /**
     * Marks no active entry or no completed layout; it has the same value as FROM_LEFT.
     */
    public final static int INVALID = -1;
    public final static String TAG = FrontPageFlexibleTextView.class.getSimpleName();

    /**
     * Strings past this index get no child view and are never shown.
     */
    public final static int MAX_VIEWS = 15; //upper bound on allocated child views

    /**
     * For click-listening
     */
    public interface OnTextClickedListener {
        /**
         * index is the child's position, stored as its tag when it was inflated.
         */
        void onTextClicked(int index);
    }

    //Members
    private ImmutableList<String> mTextList = ImmutableList.of();
    /**
     * Read from a dimension resource in init, as is mInactiveAlpha.
     */
    private float mActiveAlpha;
    private float mInactiveAlpha;
    /**
     * Listeners are held weakly, and onClick drops entries whose listener has been collected.
     */
    private List<WeakReference<OnTextClickedListener>> wListeners = new ArrayList<>();

    private int mActiveArticle = INVALID;
    /**
     * Stays INVALID until setAnimationDirection is called; because INVALID equals FROM_LEFT,
     * children then slide in from the left.
     */
    private int mAnimationSource = INVALID;

    private final Interpolator mAnimationInterpolator = new DecelerateInterpolator();
    private final int ANIMATION_DURATION = 300;
    private final int ANIMATION_STAGGER = 50;
    /**
     * Written by onMeasure and read by onLayout, so layout always uses the leftover height from
     * the last measure pass.
     */
    private int mContentPad = 0;

    /**
     * Number of children placed by the last onLayout; INVALID until the first layout.
     */
    private int mVisibleCount = INVALID;
    private boolean mAnimateNewChildren = true; //animates TextViews that transition into visibility
                                                //TODO: currently does not animate on removal



    public FrontPageFlexibleTextView(Context context) {
        super(context);
        init();
    }

    public FrontPageFlexibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrontPageFlexibleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * TODO: handle deleting words (also this may not be the desired behavior)
     */
    public void setTextList(Collection<String> textList){
        if (textList == null){
            // A null collection empties the list rather than failing.
            mTextList = ImmutableList.of();
        }
        else {
            mTextList = ImmutableList.copyOf(textList);
        }
        // Children are only ever added, so a shorter list leaves extra children; onMeasure skips
        // them and onLayout sets them GONE.
        allocateChildViews();
        // Strings past MAX_VIEWS get no text, e.g. 20 strings with 15 children updates 15.
        int updateViewCount = Math.min(mTextList.size(), getChildCount());
        for (int i = 0; i < updateViewCount; i++){
            TextView child = (TextView) getChildAt(i);
            child.setText(mTextList.get(i));
        }
        requestLayout();
    }

    public void setAnimationDirection(int direction) {
        // checkState throws IllegalStateException for any value other than the two directions.
        Preconditions.checkState(direction == FROM_LEFT || direction == FROM_RIGHT,
                "Invalid direction specified");
        mAnimationSource = direction;
    }

    public int getVisibleTextCount(){
        return mVisibleCount;
    }

    /**
     * Sets the currently 'active' entry of the list.  Automatically adjusts the alpha of existing
     * Views in the list to match the respective values of the current active item index.
     * @param index the index of the new active TextView.  -1 will visually set no items as active.
     * @param animationDuration animation duration in milliseconds.  Set to zero for no animation
     */
    public void setActiveText(int index, long animationDuration){
        // Only the upper bound is checked; -1 passes and clears the active entry.
        Preconditions.checkState(index < getChildCount(),
                "Requested active index is > total number of children.  Index is " + index);
        if (mActiveArticle != INVALID){
            TextView oldActive = (TextView) getChildAt(mActiveArticle);
            //if we are adjusting entries which are currently offscreen, we need to check if we
            // should animate their alpha
            if (mActiveArticle < mVisibleCount){
                oldActive.animate().setStartDelay(0).setDuration(animationDuration).alpha(mInactiveAlpha);
            }
            else {
                oldActive.setAlpha(mInactiveAlpha);
            }
        }
        if (index != INVALID){
            TextView newActive = (TextView) getChildAt(index);
            // The new entry is animated even when off-screen; if it is still INVISIBLE, onLayout
            // later resets its alpha to 0 and fades it up to mActiveAlpha when it appears.
            newActive.animate().setStartDelay(0).setDuration(animationDuration).alpha(mActiveAlpha);
        }
        mActiveArticle = index;
    }

    public int getActiveTextIndex(){
        return mActiveArticle;
    }

    /////////////////////////////////////////////////////////////////////////
    //    OnClickListener
    ////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // The tag was set to the child's index in allocateChildViews, so this unboxes that
        // Integer.
        int index = (int) v.getTag();
        Iterator<WeakReference<OnTextClickedListener>> iterator = wListeners.iterator();
        while(iterator.hasNext()){
            WeakReference<OnTextClickedListener> wListener = iterator.next();
            OnTextClickedListener listener = wListener.get();
            if (listener != null){
                listener.onTextClicked(index);
            }
            else {
                // Removing through the iterator prunes collected references during the loop
                // without a ConcurrentModificationException.
                iterator.remove();
            }
        }
    }
    public void setOnTextClickedListener(OnTextClickedListener listener){
        // Adds rather than replaces, so registering the same listener twice notifies it twice per
        // click.
        wListeners.add(new WeakReference<>(listener));
    }

    /////////////////////////////////////////////////////////////////////////
    //    internal business
    ////////////////////////////////////////////////////////////////////////


    private void init(){
        TypedValue value = new TypedValue();
        Resources res = getResources();

        res.getValue(R.dimen.flexible_text_active_alpha, value, true);
        mActiveAlpha = value.getFloat();
        res.getValue(R.dimen.flexible_text_inactive_alpha, value, true);
        mInactiveAlpha = value.getFloat();

        // In the layout editor preview, the view fills itself with MAX_VIEWS sample lines.
        if (isInEditMode()) {
            ImmutableList.Builder<String> listBuilder = new ImmutableList.Builder<>();
            for (int i = 0; i < MAX_VIEWS ; i++) {
                listBuilder.add("Sample article headline " + i);
            }
            setTextList(listBuilder.build());
        }
    }

    private void allocateChildViews() {
        // Only the shortfall is inflated: existing children are reused and the total never exceeds
        // min(list size, MAX_VIEWS).
        int allocCount = Math.min(mTextList.size(), MAX_VIEWS);
        for (int i = getChildCount(); i < allocCount; i++){
            TextView newChild = (TextView) View
                    .inflate(getContext(), R.layout.flexible_text_list_entry, null);
            FontUtils.setTypeface(newChild, FontUtils.InternalFont.ROBOTO_MEDIUM);
            // The index tag is what onClick reports to listeners.
            newChild.setTag(i);
            newChild.setOnClickListener(this);
            addView(newChild);
            // INVISIBLE marks the child as new, so onLayout gives it the slide-in animation the
            // first time it fits.
            newChild.setVisibility(View.INVISIBLE);
            newChild.setAlpha(mInactiveAlpha);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int paddedWidth = parentWidth - getPaddingLeft() -getPaddingRight();
        // AT_MOST lets each child wrap narrower than the padded width.
        int paddedWidthSpec = MeasureSpec.makeMeasureSpec(paddedWidth,
                MeasureSpec.AT_MOST);
        int paddedHeight = parentHeight - getPaddingTop() - getPaddingBottom();
        int contentHeight = 0;
        int contentWidth = 0;
        // Children past the list size are hidden in layout, so they take no room.
        for(int i = 0; i < getChildCount() && i < mTextList.size(); i++){
            TextView child = (TextView) getChildAt(i);
            // A spec of 0 is UNSPECIFIED with size 0, so each child takes its natural height.
            child.measure(paddedWidthSpec, 0);
            int childHeight = child.getMeasuredHeight();
            // Counting stops at the first child that would overflow; later children are not
            // measured, even if smaller.
            if (contentHeight + childHeight > paddedHeight) break;
            contentHeight += childHeight;
            contentWidth = Math.max(contentWidth, child.getMeasuredWidth());
        }

        // EXACTLY keeps the given size; otherwise the width is the widest counted child, capped at
        // the padded width, plus padding.
        int measuredWidth = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY)
                ?parentWidth
                :Math.min(contentWidth, paddedWidth) + getPaddingLeft() + getPaddingRight();
        int measuredHeight = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
                ?parentHeight
                :contentHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(measuredWidth, measuredHeight);
        // Leftover height pushes the content down. Example: measured 500, top padding 10, bottom
        // padding 0, content 300 gives a pad of 190, so the first child starts at 200.
        mContentPad = Math.max(measuredHeight - getPaddingTop() - getPaddingBottom() - contentHeight, 0);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Starting below the leftover pad puts the stack against the bottom padding.
        int cursorTop = getPaddingTop() + mContentPad;
        int cursorBottom = getMeasuredHeight() - getPaddingBottom();
        int cursorLeft = getPaddingLeft();
        int cursorRight = getMeasuredWidth() - getPaddingRight();
        int articleListSize = mTextList.size();
        int childCount = getChildCount();

        int animationDelay = 0;

        int childIndex = 0;
        for(; childIndex < childCount && childIndex < articleListSize; childIndex++){
            TextView child = (TextView) getChildAt(childIndex);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            final int endTop = cursorTop;
            // Mirrors the fit test in onMeasure, using the same measured heights.
            if (endTop + childHeight > cursorBottom) break;

            child.layout(cursorLeft, cursorTop, cursorLeft + childWidth, cursorTop + childHeight);
            // Only INVISIBLE children animate; a child that was GONE and fits again reappears
            // without animation.
            if (mAnimateNewChildren && child.getVisibility() == View.INVISIBLE) {
                final float alpha = (childIndex == mActiveArticle)?
                                    mActiveAlpha :mInactiveAlpha;

                child.setAlpha(0f);
                // e.g. cursorLeft 16, width 200 and FROM_RIGHT: the child starts at x 216 and
                // slides to 16.
                child.setX(cursorLeft + mAnimationSource * childWidth);
                child.animate()
                        .setStartDelay(animationDelay)
                        .x(cursorLeft)
                        .alpha(alpha)
                        .setInterpolator(mAnimationInterpolator)
                        .setDuration(ANIMATION_DURATION);
                // Each further new child starts 50 ms later, so the third one waits 100 ms.
                animationDelay += ANIMATION_STAGGER;
            }
            child.setVisibility(View.VISIBLE);

            cursorTop += childHeight;
        }
        // Count of children placed on screen, returned by getVisibleTextCount and used by
        // setActiveText.
        mVisibleCount = childIndex;

        for (; childIndex < childCount; childIndex++){
            // Children that did not fit or have no string are GONE, so they take no room.
            getChildAt(childIndex).setVisibility(View.GONE);
        }
    }
}
