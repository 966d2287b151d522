/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * One row of a sectioned list: the item and the name of the section it is listed under.
 */
package cn.rick.core.view.pinned;

public class SectionListItem {

	private final Object item;
	private final String section;

	public SectionListItem(Object item, String section) {
		this.item = item;
		this.section = section;
	}

	public Object getItem() {
		return item;
	}

	public String getSection() {
		return section;
	}
}
