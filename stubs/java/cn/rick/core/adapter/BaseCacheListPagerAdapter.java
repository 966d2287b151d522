/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * A ViewPager adapter over a List<T>; subclasses build each page in getAdapterView.
 */
package cn.rick.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rick.core.image.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCacheListPagerAdapter<T> extends PagerAdapter {

	protected Context context;
	private final List<T> list = new ArrayList<T>();

	public BaseCacheListPagerAdapter(Context context) {
		this.context = context;
	}

	/** The page for position; container is the pager it goes into. */
	public abstract View getAdapterView(PagerAdapter adapter, View container, int position);

	public List<T> getList() {
		return list;
	}

	public T getItem(int position) {
		return list.get(position);
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public void addAll(List<T> items) {
		if (items != null) {
			list.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getAdapterView(this, container, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Pages are rebuilt after every change of the list. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/** Shows url in view, defaultRes while it loads; kind is the caller's picture kind (always 1 here). */
	public void setCacheImage(ImageView view, String url, int defaultRes, int kind) {
		AsyncImageLoader.getInstance(context).loadImage(view, url, defaultRes);
	}

	public void setCacheImage(ImageView view, String url, int defaultRes, int kind, ImageView.ScaleType scaleType) {
		view.setScaleType(scaleType);
		setCacheImage(view, url, defaultRes, kind);
	}
}
