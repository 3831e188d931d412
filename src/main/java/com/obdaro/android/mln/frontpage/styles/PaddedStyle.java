/*
 * Shared padded look for styles: configureListView gives the list a row divider, horizontal
 * padding, a whitespace background, and empty header and footer views. configureItemRowView puts
 * an item divider between the children of a row.
 */
package com.obdaro.android.mln.frontpage.styles;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdaro.android.mln.R;

public abstract class PaddedStyle extends FrontPageStyle {
	@Override
	public void configureListView(ListView listView) {
		super.configureListView(listView);
		
		final Context context = listView.getContext();
		final Resources resources = context.getResources();
		
		// getDimension returns pixels as a float, and the cast truncates, so 12.7 becomes 12.
		final int horizontalPadding = (int) resources.getDimension(R.dimen.frontpage_tile_padding);
		listView.setDivider(resources.getDrawable(R.drawable.front_page_row_divider));
		listView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		listView.setBackgroundColor(resources.getColor(R.color.frontpage_whitespace));
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
		
		// Empty header and footer views, with their dividers enabled above, let a divider appear
		// before the first row and after the last.
		final View headerView = new View(context);
		listView.addHeaderView(headerView);
		
		final View footerView = new View(context);
		listView.addFooterView(footerView);
	}

	@Override
	public void configureItemRowView(LinearLayout rowView) {
		super.configureItemRowView(rowView);
		
		final Context context = rowView.getContext();
		
		rowView.setDividerDrawable(context.getResources().getDrawable(R.drawable.front_page_item_divider));
		// SHOW_DIVIDER_MIDDLE draws dividers only between children, never at the row's edges.
		rowView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);	
		
	}
	
}
