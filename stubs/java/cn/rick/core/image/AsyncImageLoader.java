// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.DeviceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from URLs into ImageViews: a memory cache (LruCache by size), then the
 * application's disk cache, then a download over HttpURLConnection off the main thread.
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance;

	private final Context context;
	private final LruCache<String, Bitmap> memory;
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private AsyncImageLoader(Context context) {
		this.context = context;
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memory = new LruCache<String, Bitmap>(maxKb) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	/** The loader of the running application (a new one when the application changes). */
	public static synchronized AsyncImageLoader getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new AsyncImageLoader(app);
		}
		return instance;
	}

	/** The bitmap kept in memory under key, or null. */
	public Bitmap getCachedBitMap(String key) {
		return key == null ? null : memory.get(key);
	}

	public void putCacheBitmap(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			memory.put(key, bitmap);
		}
	}

	/**
	 * The inSampleSize that decodes an image of options' bounds with its shorter side no less
	 * than minSideLength (-1: no limit) and at most maxNumOfPixels pixels (-1: no limit): a
	 * power of two up to roundLimit, a multiple of roundLimit above it.
	 */
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels, int roundLimit) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lower = maxNumOfPixels <= 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength <= 0 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initial;
		if (upper < lower) {
			initial = lower;
		} else if (maxNumOfPixels <= 0 && minSideLength <= 0) {
			initial = 1;
		} else if (minSideLength <= 0) {
			initial = lower;
		} else {
			initial = upper;
		}
		initial = Math.max(1, initial);
		if (initial <= roundLimit) {
			int size = 1;
			while (size < initial) {
				size <<= 1;
			}
			return size;
		}
		return (initial + roundLimit - 1) / roundLimit * roundLimit;
	}

	/** Decodes a local image file at 1/sampleSize of its size; null when it cannot be read. */
	public Bitmap getBitmapFromLocalFile(String path, int sampleSize) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = Math.max(1, sampleSize);
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Shows defaultRes (0: keeps the current picture), then the image at url once it is had (from memory at once, else from
	 * disk or the network in the background), if the view still shows that url (its tag).
	 * With images switched off in the settings, nothing is downloaded except over Wi-Fi.
	 */
	public void loadImage(final ImageView view, final String url, int defaultRes) {
		view.setTag(url);
		if (url == null || url.length() == 0) {
			setDefault(view, defaultRes);
			return;
		}
		Bitmap cached = getCachedBitMap(url);
		if (cached != null && !cached.isRecycled()) {
			view.setImageBitmap(cached);
			return;
		}
		setDefault(view, defaultRes);
		executor.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				putCacheBitmap(url, bitmap);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Shows defaultRes; 0 leaves the view's current picture. */
	private static void setDefault(ImageView view, int defaultRes) {
		if (defaultRes != 0) {
			view.setImageResource(defaultRes);
		}
	}

	private Bitmap fetch(String url) {
		File file = diskCache().getFile(url);
		if (!file.isFile() || file.length() == 0) {
			if (!mayDownload()) {
				return null;
			}
			try {
				download(url, file);
			} catch (IOException e) {
				CorePreferences.ERROR("image download failed: " + url, e);
				file.delete();
				return null;
			}
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		opts.inSampleSize = computeSampleSize(opts, -1, dm.widthPixels * dm.heightPixels, 8);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	private boolean mayDownload() {
		return !(context instanceof BaseApplicationWithMapService) || ((BaseApplicationWithMapService<?>) context).isEnableImg()
				|| DeviceUtil.isWifi(context);
	}

	private DiskCache diskCache() {
		if (context instanceof BaseApplicationWithMapService) {
			return ((BaseApplicationWithMapService<?>) context).getDiskCache();
		}
		return new DiskCache(new File(context.getCacheDir(), "images"));
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			File tmp = new File(file.getPath() + ".part");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
				throw new IOException("cannot write " + file);
			}
		} finally {
			conn.disconnect();
		}
	}
}
