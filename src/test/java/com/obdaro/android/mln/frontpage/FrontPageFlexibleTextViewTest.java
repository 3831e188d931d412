package com.obdaro.android.mln.frontpage;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The featured stories' headline list: as many entries as fit. */
@RunWith(RobolectricTestRunner.class)
public class FrontPageFlexibleTextViewTest {

    @Test
    public void onlyTheListsEntriesTakeRoomAndAllThatFitInsideThePaddingShow() {
        FrontPageFlexibleTextView view = new FrontPageFlexibleTextView(RuntimeEnvironment.getApplication());
        view.setTextList(ImmutableList.of("one", "two", "three"));
        view.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(1000, AT_MOST));
        // One entry's measured height, used as the unit for the checks below.
        int row = view.getChildAt(0).getMeasuredHeight();

        // A shorter list keeps the earlier entries' views, which take no room.
        view.setTextList(ImmutableList.of("one"));
        view.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(1000, AT_MOST));
        // Three child views now exist, but the height matches one row.
        assertEquals(row, view.getMeasuredHeight());

        // An exact height with room for two and a half rows above the bottom padding: two show.
        view.setTextList(ImmutableList.of("one", "two", "three"));
        view.setPadding(0, 0, 0, 10);
        // For example, a row of 40 gives 2*40 + 20 + 10 = 110: two full rows, half a row, and the
        // 10 of padding.
        int height = 2 * row + row / 2 + 10;
        view.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(height, EXACTLY));
        view.layout(0, 0, 300, height);
        // The half row left above the padding does not count, so only two entries show.
        assertEquals(2, view.getVisibleTextCount());
    }
}
