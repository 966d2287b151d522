/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * A ListView that keeps the section header of its first visible row drawn on top; the next
 * section's first row pushes it up. Rows are clicked through the BaseSectionListAdapter.
 */
package cn.rick.core.view.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

	private View headerView;
	private BaseSectionListAdapter sectionAdapter;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		sectionAdapter = adapter instanceof BaseSectionListAdapter ? (BaseSectionListAdapter) adapter : null;
		if (sectionAdapter != null) {
			setOnItemClickListener(sectionAdapter);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		if (headerView == null || sectionAdapter == null || getChildCount() == 0 || position < 0
				|| position >= sectionAdapter.getCount()) {
			return;
		}
		sectionAdapter.configurePinnedHeader(headerView, position);
		headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		int height = headerView.getMeasuredHeight();
		headerView.layout(0, 0, getWidth(), height);
		int top = 0;
		int firstBottom = getChildAt(0).getBottom();
		if (sectionAdapter.isSectionEnd(position) && firstBottom < height) {
			top = firstBottom - height;
		}
		canvas.save();
		canvas.translate(0, top);
		headerView.draw(canvas);
		canvas.restore();
	}
}
