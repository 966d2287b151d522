/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * A BaseListAdapter whose rows show pictures from the net through the shared AsyncImageLoader.
 */
package cn.rick.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.image.AsyncImageLoader;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseCacheListAdapter<T> extends BaseListAdapter<T> {

	/** The app object (screen size and metrics), or null when the app is not one of the library's. */
	protected BaseApplicationWithMapService<?> application;
	protected AsyncImageLoader mAil;
	/** Image views this adapter filled, so clearImageCache can let go of their pictures. */
	private final Map<ImageView, Boolean> loadedViews = new WeakHashMap<ImageView, Boolean>();

	public BaseCacheListAdapter(Context context) {
		super(context);
		Context app = context.getApplicationContext();
		if (app instanceof BaseApplicationWithMapService) {
			application = (BaseApplicationWithMapService<?>) app;
		}
		mAil = AsyncImageLoader.getInstance(context);
	}

	/**
	 * Shows url in view, with defaultRes while it loads or when there is no url. The last argument
	 * is the caller's picture kind (1 house pictures, 4 heads, -1 link cards); loading is the same
	 * for every kind.
	 */
	public void setCacheImage(ImageView view, String url, int defaultRes, int kind) {
		loadedViews.put(view, Boolean.TRUE);
		mAil.loadImage(view, url, defaultRes);
	}

	/** Like setCacheImage with no default picture: the view stays empty until the picture arrives. */
	public void setCacheImageWithoutDef(ImageView view, String url, int kind) {
		loadedViews.put(view, Boolean.TRUE);
		mAil.loadImage(view, url, 0);
	}

	/** Drops the pictures this adapter put into its views (called when the screen goes away). */
	public void clearImageCache() {
		for (ImageView view : loadedViews.keySet()) {
			view.setTag(null);
			view.setImageDrawable(null);
		}
		loadedViews.clear();
	}
}
