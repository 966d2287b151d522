/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * The pages of an AlbumView: one picture per url, shown whole on a black page.
 */
package cn.rick.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rick.core.image.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BaseAlbumAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> urls = new ArrayList<String>();
	private int resBg;

	public BaseAlbumAdapter(Context context) {
		this.context = context;
	}

	/** The picture shown while a page loads. */
	public void setResBg(int resBg) {
		this.resBg = resBg;
	}

	public void addAll(List<String> list) {
		if (list != null) {
			urls.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setBackgroundColor(Color.BLACK);
		AsyncImageLoader.getInstance(context).loadImage(iv, urls.get(position), resBg);
		container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
