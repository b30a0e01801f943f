/*
 * Stub: a small working replacement for the TwoWayGridView library, which no registry here
 * serves. Written from the app's calls: a horizontal gallery that shows one item view per
 * adapter position in a single scrolling row.
 */
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

	private final LinearLayout mRow;
	private ListAdapter mAdapter;
	private int mHorizontalSpacing = 0;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}
	};

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		fillRow();
	}

	/** All items stand in one row, so the number of columns is always the adapter's count. */
	public void setNumColumns(int numColumns) {
	}

	/** Sets the gap before every item but the first, on the items already shown too. */
	public void setHorizontalSpacing(int horizontalSpacing) {
		mHorizontalSpacing = horizontalSpacing;
		for (int i = 1; i < mRow.getChildCount(); i++)
			((LinearLayout.LayoutParams) mRow.getChildAt(i).getLayoutParams()).leftMargin = horizontalSpacing;
		mRow.requestLayout();
	}

	private void fillRow() {
		mRow.removeAllViews();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			final int position = i;
			final View item = mAdapter.getView(i, null, mRow);
			if (i > 0)
				((LinearLayout.LayoutParams) item.getLayoutParams()).leftMargin = mHorizontalSpacing;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(item, position, mAdapter.getItemId(position));
				}
			});
			mRow.addView(item);
		}
	}
}
