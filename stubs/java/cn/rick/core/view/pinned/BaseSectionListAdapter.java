/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * Adapter of a PinnedHeaderListView over SectionListItems kept in section order. A subclass
 * draws its rows (getView; isSectionHead tells which rows open a section) and fills the pinned
 * header for a position (configurePinnedHeader). Row clicks reach the SectionListItemClickListener.
 */
package cn.rick.core.view.pinned;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSectionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	public interface SectionListItemClickListener {
		void onSubItemClick(AdapterView<?> parent, View view, int position, long id);

		void onHeaderItemClick(View view, int startposition, int endposition);
	}

	protected Context context;
	private final List<SectionListItem> items = new ArrayList<SectionListItem>();
	private SectionListItemClickListener listener;

	public BaseSectionListAdapter(Context context) {
		this.context = context;
	}

	/** Shows in header the section of the row at position (the first row on screen). */
	public abstract void configurePinnedHeader(View header, int position);

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addAll(List<SectionListItem> list) {
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(SectionListItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SectionListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Whether the row at position is the first of its section. */
	public boolean isSectionHead(int position) {
		return position == 0 || !sameSection(position - 1, position);
	}

	/** Whether the row at position is the last of its section. */
	public boolean isSectionEnd(int position) {
		return position == items.size() - 1 || !sameSection(position, position + 1);
	}

	private boolean sameSection(int a, int b) {
		String sa = items.get(a).getSection();
		return sa == null ? items.get(b).getSection() == null : sa.equals(items.get(b).getSection());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			listener.onSubItemClick(parent, view, position, id);
		}
	}
}
