/*
 * Builds the bitmaps the map shows as markers for regions, houses, blocks and metro stations. A
 * marker is made in one of two ways. Either text is drawn over a nine-patch background that is
 * stretched to fit the text's measured width, or an XML layout is inflated, measured without
 * limits, laid out at the origin and copied from its drawing cache. The nine-patch backgrounds
 * load lazily into per-category arrays indexed by MarkerState.ordinal(), so one factory reuses the
 * same Drawable objects across calls. The region and house builders catch exceptions, log them
 * through CorePreferences.ERROR and return null, while the block and metro builders let exceptions
 * propagate.
 */
package com.selnorio.client.ui.house.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.ViewUtil;

import com.selnorio.client.R;
import com.selnorio.client.model.Block;
import com.selnorio.client.model.House;
import com.selnorio.client.model.MapMetroLineHousesPoint;
import com.selnorio.client.model.RegionMap;

import java.util.Random;

/**
 * 地图兴趣点和标记覆盖物Drawable生成工厂类
 */
public class MarkerImageFactory {

	/** Three entries, because makeRegionDrawable1 picks one at random with nextInt(3). */
	private static final int[] REGION_ICONS = { R.drawable.bg_map_region_2,
			R.drawable.bg_map_region_2, R.drawable.bg_map_region_2, };

	/** One entry per MarkerState (normal, read, pressed), like METRO_ICONS. */
	private static final int[] BLOCK_ICONS = { R.drawable.bg_map_house_name_n,
			R.drawable.bg_map_house_name_n, R.drawable.bg_map_house_name_p, };

	/**
	 * Indexed by MarkerState.ordinal(): NORMAL and READ share the first background, and PRESSED
	 * uses the _p variant.
	 */
	private static final int[] HOUSE_ICONS = { R.drawable.bg_map_house_name_n,
			R.drawable.bg_map_house_name_n, R.drawable.bg_map_house_name_p, };

	/**
	 * All three states map to the same background, and the three entries keep every MarkerState
	 * ordinal in range for getMetroDrawable.
	 */
	private static final int[] METRO_ICONS = {
			R.drawable.bg_map_metro_station_n, R.drawable.bg_map_metro_station_n,
			R.drawable.bg_map_metro_station_n, };

	/**
	 * Same state order as HOUSE_ICONS; makeHouseDrawableVip reads it through
	 * getVipHouseDrawable(state.ordinal()).
	 */
	private static final int[] VIP_HOUSE_ICONS = { R.drawable.bg_map_house_name_n,
			R.drawable.bg_map_house_name_n, R.drawable.bg_map_house_name_p, };

	/**
	 * Supplies resources, colors and the layout inflater for every builder, and is held for the
	 * factory's whole life.
	 */
	private Context mContext;
	private Random mRandom = new Random();
	/**
	 * Taken once from the context's resources and passed to ViewUtil.dip2pix whenever a dip size
	 * must become pixels.
	 */
	private DisplayMetrics mDisplayMetrics;
	/**
	 * These arrays stay null until their getter first runs, which then fills every slot at once
	 * from the matching resource-id array, so each has the same length as that array.
	 */
	private NinePatchDrawable[] mRegionDrawables = null;
	private NinePatchDrawable[] mBlockDrawables = null;
	private NinePatchDrawable[] mHouseDrawables = null;
	private NinePatchDrawable[] mVipHouseDrawables = null;
	private NinePatchDrawable[] mMetroDrawables = null;

	/**
	 * Decoded bitmaps keyed by resource id; the capacity of 5 is only an initial size, and the
	 * array grows as more ids are added.
	 */
	private SparseArray<Bitmap> mCachedIcons = new SparseArray<Bitmap>(5);

	public MarkerImageFactory(Context context) {
		super();
		this.mContext = context;
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
	}

	/**
	 * The first call loads all of REGION_ICONS; an index outside 0..length-1 throws, and the cast
	 * throws if a resource is not a nine-patch.
	 */
	protected NinePatchDrawable getRegionDrawable(int index) {
		if (mRegionDrawables == null) {
			mRegionDrawables = new NinePatchDrawable[REGION_ICONS.length];
			for (int i = 0; i < mRegionDrawables.length; ++i) {
				mRegionDrawables[i] = (NinePatchDrawable) mContext
						.getResources().getDrawable(REGION_ICONS[i]);
			}
		}
		// The same Drawable instance is returned on every call, so bounds set by one builder
		// persist; each builder calls setBounds before drawing to avoid inheriting another's size.
		return mRegionDrawables[index];
	}

	/**
	 * Same lazy pattern as getRegionDrawable; callers pass a MarkerState ordinal (0 to 2), which
	 * fits the three entries.
	 */
	protected NinePatchDrawable getBlockDrawable(int index) {
		if (mBlockDrawables == null) {
			mBlockDrawables = new NinePatchDrawable[BLOCK_ICONS.length];
			for (int i = 0; i < mBlockDrawables.length; ++i) {
				mBlockDrawables[i] = (NinePatchDrawable) mContext
						.getResources().getDrawable(BLOCK_ICONS[i]);
			}
		}
		return mBlockDrawables[index];
	}

	/**
	 * Lazily loads HOUSE_ICONS with the same one-time fill and shared-instance behaviour as the
	 * other getters.
	 */
	protected NinePatchDrawable getHouseDrawable(int index) {
		if (mHouseDrawables == null) {
			mHouseDrawables = new NinePatchDrawable[HOUSE_ICONS.length];
			for (int i = 0; i < mHouseDrawables.length; ++i) {
				mHouseDrawables[i] = (NinePatchDrawable) mContext
						.getResources().getDrawable(HOUSE_ICONS[i]);
			}
		}
		return mHouseDrawables[index];
	}

	/**
	 * Lazily loads VIP_HOUSE_ICONS; makeHouseDrawableVip indexes it by state ordinal.
	 */
	protected NinePatchDrawable getVipHouseDrawable(int index) {
		if (mVipHouseDrawables == null) {
			mVipHouseDrawables = new NinePatchDrawable[VIP_HOUSE_ICONS.length];
			for (int i = 0; i < mVipHouseDrawables.length; ++i) {
				mVipHouseDrawables[i] = (NinePatchDrawable) mContext
						.getResources().getDrawable(VIP_HOUSE_ICONS[i]);
			}
		}
		return mVipHouseDrawables[index];
	}

	/**
	 * Lazily loads METRO_ICONS; makeMetroStationDrawable indexes it by state ordinal.
	 */
	protected NinePatchDrawable getMetroDrawable(int index) {
		if (mMetroDrawables == null) {
			mMetroDrawables = new NinePatchDrawable[METRO_ICONS.length];
			for (int i = 0; i < mMetroDrawables.length; ++i) {
				mMetroDrawables[i] = (NinePatchDrawable) mContext
						.getResources().getDrawable(METRO_ICONS[i]);
			}
		}
		return mMetroDrawables[index];
	}

	/**
	 * On a miss it decodes and stores the bitmap. If decoding yields null, null is stored, and the
	 * next call decodes again because get returns null.
	 */
	protected Bitmap getCachedIcon(int resid) {
		Bitmap bitmap = mCachedIcons.get(resid);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					resid);
			mCachedIcons.put(resid, bitmap);
		}
		return bitmap;
	}

	/**
	 * Returns null when regionItem is null, its name is empty, or drawing throws. Width is the
	 * larger of the count text plus 10dip padding per side and the background's intrinsic width.
	 */
	public Bitmap makeRegionDrawable1(int maptype, RegionMap regionItem) {
		int padding = ViewUtil.dip2pix(mDisplayMetrics, 10);
		try {
			if (regionItem != null
					&& !TextUtils.isEmpty(regionItem.getRegion_name())) {
				// 随机取变色圈（随机图片）
				NinePatchDrawable drawable = getRegionDrawable(mRandom
						.nextInt(3));

				String textTitle = regionItem.getCount() + "";
				String unit = "";
				// maptype 11 gets one unit suffix, 12, 13 and 15 get another, and any other value
				// leaves the bare count.
				if (maptype == 11) {
					unit = "个楼盘";
				} else if (maptype == 12 || maptype == 13 || maptype == 15) {
					unit = "个小区";
				}
				textTitle += unit;
				String r_name = regionItem.getRegion_name();

				int dwidth = drawable.getIntrinsicWidth();
				int dHeight = drawable.getIntrinsicHeight();
				Paint fontPaint = new Paint();
				int fontSize = ViewUtil.dip2pix(mDisplayMetrics, 10);
				fontPaint.setTextSize(fontSize);
				fontPaint.setAntiAlias(true);
				fontPaint.setColor(Color.WHITE);
				Rect fontRect = new Rect();
				fontPaint.getTextBounds(textTitle, 0, textTitle.length(),
						fontRect);
				int fwidth = fontRect.width();
				int needWith = fwidth + padding * 2;
				// Example: at density 2, padding is 20px, so text 60px wide needs 100px; a
				// background 120px wide keeps the marker at 120px.
				if (needWith < dwidth) {
					needWith = dwidth;
				}

				// Height always equals the background's intrinsic height, and only the width
				// stretches with the text.
				Bitmap bitmap = Bitmap.createBitmap(needWith, dHeight,
						Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, needWith, dHeight);
				drawable.draw(canvas);
				// The count is centered horizontally. Its baseline is (dHeight*26/107 + text
				// height)/2, so dHeight 107 and text height 20 give (26+20)/2 = 23.
				canvas.drawText(
						textTitle,
						(needWith - fontRect.width()) / 2,
						(dHeight * 26 / 107f + fontRect.height()) / 2f,
						fontPaint);

				// The second line is black and shows at most the first two characters of the
				// region name.
				fontPaint.setColor(Color.BLACK);
				if (!TextUtils.isEmpty(r_name)) {
					if (r_name.length() > 2) {
						r_name = r_name.substring(0, 2);
					}
					fontPaint.getTextBounds(r_name, 0, r_name.length(),
							fontRect);
					fwidth = fontRect.width();
					// Baseline is dHeight*40/107 + (dHeight*36/107 + text height)/2; with dHeight
					// 107 and text height 20 that is 40 + 28 = 68.
					canvas.drawText(r_name, (needWith - fwidth) / 2, dHeight
							* 40 / 107f
							+ (dHeight * 36 / 107f + fontRect.height()) / 2f,
							fontPaint);
				}
				return bitmap;
			}
		} catch (Exception e) {
			CorePreferences.ERROR("Failed to generate bitmap marker.", e);
		}
		return null;
	}

	/**
	 * Renders layout_map_poi_region with the name and count. A null regionItem throws inside the
	 * try, so the method logs and returns null.
	 */
	public Bitmap makeRegionDrawable2(int maptype, RegionMap regionItem) {
		Bitmap bitmap = null;
		try {
			String r_name = regionItem.getRegion_name();
			String count = regionItem.getCount() + "";
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View pop_map_filter_layout = layoutInflater.inflate(
					R.layout.layout_map_poi_region, null);

			TextView tv_map_region_name = (TextView) pop_map_filter_layout
					.findViewById(R.id.tv_map_region_name);
			TextView tv_map_region_count = (TextView) pop_map_filter_layout
					.findViewById(R.id.tv_map_region_count);
			tv_map_region_name.setText(r_name);
			tv_map_region_count.setText(count);

			bitmap = convertViewToBitmap(pop_map_filter_layout);
		} catch (Exception e) {
			CorePreferences.ERROR("Failed to generate bitmap marker.", e);
		}
		return bitmap;
	}

	/**
	 * Renders the region layout and centers it inside a red circle with a white rim. The circle's
	 * diameter is the larger layout dimension plus 5dip on each side.
	 */
	public Bitmap makeRegionDrawable(int maptype, RegionMap regionItem) {
		try {
			String r_name = regionItem.getRegion_name();
			String count = regionItem.getCount() + "";
			int padding = ViewUtil.dip2pix(mDisplayMetrics, 5);
			Paint paint = new Paint();
			int fontSize = ViewUtil.dip2pix(mDisplayMetrics, 14);
			paint.setTextSize(fontSize);
			paint.setAntiAlias(true);

			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View pop_map_filter_layout = layoutInflater.inflate(
					R.layout.layout_map_poi_region, null);

			TextView tv_map_region_name = (TextView) pop_map_filter_layout
					.findViewById(R.id.tv_map_region_name);
			TextView tv_map_region_count = (TextView) pop_map_filter_layout
					.findViewById(R.id.tv_map_region_count);
			tv_map_region_name.setText(r_name);
			tv_map_region_count.setText(count);

			// Measuring with UNSPECIFIED lets the detached view take its natural size, and layout
			// must run before the drawing cache has content.
			pop_map_filter_layout
					.measure(MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED), MeasureSpec
							.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pop_map_filter_layout.layout(0, 0,
					pop_map_filter_layout.getMeasuredWidth(),
					pop_map_filter_layout.getMeasuredHeight());
			pop_map_filter_layout.buildDrawingCache();
			Bitmap bitmap1 = pop_map_filter_layout.getDrawingCache();

			int fwidth = pop_map_filter_layout.getMeasuredWidth();
			int fheight = pop_map_filter_layout.getMeasuredHeight();
			// Example: a layout 80 by 40 with padding 10 gives border 100 and radius 50, so the
			// content is drawn at (10, 30).
			int border = Math.max(fwidth, fheight) + padding * 2;
			Bitmap bitmap = Bitmap.createBitmap(border, border,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			int radius = border / 2;
			paint.setColor(mContext.getResources().getColor(
					R.color.map_marker_red));
			// The fill stops 2px inside the edge and the 1px white stroke is drawn at radius-1, so
			// both stay inside the square bitmap.
			canvas.drawCircle(radius, radius, radius - 2, paint);
			paint.setColor(Color.WHITE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(1);
			paint.setStyle(Style.STROKE);

			canvas.drawCircle(radius, radius, radius - 1, paint);
			// The stroke-style paint is reused here; drawBitmap uses only its bitmap-related
			// settings, so the image is copied as is.
			canvas.drawBitmap(bitmap1, (border - fwidth) / 2,
					(border - fheight) / 2, paint);
			return bitmap;
		} catch (Exception e) {
			CorePreferences.ERROR("Failed to generate bitmap marker.", e);
		}
		return null;
	}

	/**
	 * 将一个View转换为Bitmap
	 */
	public static Bitmap convertViewToBitmap(View v) {
		// Measures the view at its natural size, lays it out at the origin and builds its drawing
		// cache. The returned bitmap is the view's own cache and is not a new copy.
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache();
		Bitmap bmp = v.getDrawingCache();
		return bmp;
	}

	public Bitmap makeHouseDrawable(MarkerState state, House house) {
		// Builds a marker only when the house has a non-empty region, even though
		// makeHouseDrawableNormal displays the name.
		if (house != null && !TextUtils.isEmpty(house.getRegion())) {
			return makeHouseDrawableNormal(state, house);
		} else {
			return null;
		}
	}

	/**
	 * Width is the name width plus lPadding on the left and lPadding+45px on the right, but never
	 * less than the background width. The name baseline is 17dip from the top and the orange price
	 * 12dip above the bottom.
	 */
	public Bitmap makeHouseDrawableVip(int maptype, MarkerState state,
			House house) {
		try {
			int lPadding = ViewUtil.dip2pix(mDisplayMetrics, 10);
			int rPadding = lPadding + 45;
			String h_name = house.getName();
			String h_price = house.getPrice();
			NinePatchDrawable drawable = getVipHouseDrawable(state.ordinal());

			int originalWidth = drawable.getIntrinsicWidth();
			int originalHeight = drawable.getIntrinsicHeight();
			Paint fontPaint = new Paint();
			fontPaint.setTextSize(ViewUtil.dip2pix(mDisplayMetrics, 14));
			fontPaint.setAntiAlias(true);
			fontPaint.setColor(Color.BLACK);

			Paint pricePaint = new Paint();
			pricePaint.setTextSize(ViewUtil.dip2pix(mDisplayMetrics, 12));
			pricePaint.setAntiAlias(true);
			pricePaint.setColor(mContext.getResources().getColor(R.color.orange));

			Rect fontRect = new Rect();
			// A null name or price throws here or in drawText; the catch logs with an empty
			// message and the method returns null.
			fontPaint.getTextBounds(h_name, 0, h_name.length(), fontRect);
			int width = fontRect.width() + lPadding + rPadding;
			if (width < originalWidth) {
				width = originalWidth;
			}
			Bitmap bitmap = Bitmap.createBitmap(width, originalHeight,
					Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, originalHeight);
			drawable.draw(canvas);
			canvas.drawText(h_name, lPadding,
					ViewUtil.dip2pix(mDisplayMetrics, 17), fontPaint);
			canvas.drawText(h_price, lPadding, originalHeight
					- ViewUtil.dip2pix(mDisplayMetrics, 12), pricePaint);
			return bitmap;
		} catch (Exception e) {
			CorePreferences.ERROR("", e);
		}
		return null;
	}

	/**
	 * The state argument does not change the result; the marker is just the house layout with the
	 * name filled in.
	 */
	public Bitmap makeHouseDrawableNormal(MarkerState state, House house) {
		Bitmap bitmap = null;
		try {
			String name = house.getName();
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View pop_map_filter_layout = layoutInflater.inflate(
					R.layout.layout_map_poi_house, null);
			TextView tv_map_house_name = (TextView) pop_map_filter_layout
					.findViewById(R.id.tv_map_house_name);
			tv_map_house_name.setText(name);

			bitmap = convertViewToBitmap(pop_map_filter_layout);
		} catch (Exception e) {
			CorePreferences.ERROR("Failed to generate bitmap marker.", e);
		}
		return bitmap;
	}

	/**
	 * Returns null only when block is null or has an empty id. A null block name throws to the
	 * caller, because this method has no try/catch.
	 */
	public Bitmap makeBlockDrawable(int maptype, MarkerState state,
			Block block) {
		int padding = ViewUtil.dip2pix(mDisplayMetrics, 10);
		if (block != null && !TextUtils.isEmpty(block.getId())) {
			NinePatchDrawable drawable = getBlockDrawable(state.ordinal());
			String b_name = block.getBlockname();
			int dwidth = drawable.getIntrinsicWidth();
			int dheight = drawable.getIntrinsicHeight();
			Paint fontPaint = new Paint();
			fontPaint.setTextSize(ViewUtil.dip2pix(mDisplayMetrics, 10));
			fontPaint.setAntiAlias(true);
			fontPaint.setColor(Color.WHITE);
			Rect fontRect = new Rect();
			fontPaint.getTextBounds(b_name, 0, b_name.length(), fontRect);
			int width = fontRect.width() + padding * 2;
			if (width < dwidth) {
				width = dwidth;
			}
			Bitmap bitmap = Bitmap.createBitmap(width, dheight,
					Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, dheight);
			drawable.draw(canvas);
			// The name is centered with its baseline 15dip from the top, in white, before the
			// state changes the paint color.
			canvas.drawText(b_name, (width - fontRect.width()) / 2,
					ViewUtil.dip2pix(mDisplayMetrics, 15), fontPaint);

			// Because this comes after the name is drawn, the state color affects only the second
			// line.
			switch (state) {
			case NORMAL:
				fontPaint.setColor(mContext.getResources().getColor(R.color.white));
				break;
			case READ:
				fontPaint.setColor(Color.GRAY);
				break;
			case PRESSED:
				fontPaint.setColor(Color.RED);
				break;
			}

			String text;
			// Every maptype except 12 and 15 shows the rent count with a unit; 12 and 15 show the
			// average sale price per unit area.
			if (maptype != 12 && maptype != 15) {
				text = block.getRentcount() + "套";
			} else {
				text = block.getSellaverprice() + "元/平";
			}
			// Centered with measureText, which returns a float, so the x position stays fractional
			// and is not truncated.
			canvas.drawText(text, (width - fontPaint.measureText(text)) / 2f,
					dheight - ViewUtil.dip2pix(mDisplayMetrics, 10), fontPaint);

			return bitmap;
		}
		return null;
	}

	/**
	 * Returns null when hpoint is null or has an empty id. The nine-patch drawn first is not what
	 * is returned: each state branch assigns bitmap a new square image built from an inflated
	 * layout.
	 */
	public Bitmap makeMetroStationDrawable(int maptype, MarkerState state,
			MapMetroLineHousesPoint hpoint) {
		int padding = ViewUtil.dip2pix(mDisplayMetrics, 10);
		if (hpoint != null && !TextUtils.isEmpty(hpoint.getId())) {
			NinePatchDrawable drawable = getMetroDrawable(state.ordinal());
			String p_name = hpoint.getStation_name();
			int dwidth = drawable.getIntrinsicWidth();
			int dheight = drawable.getIntrinsicHeight();
			Paint fontPaint = new Paint();
			fontPaint.setTextSize(ViewUtil.dip2pix(mDisplayMetrics, 10));
			fontPaint.setAntiAlias(true);
			fontPaint.setColor(Color.BLACK);
			Rect fontRect = new Rect();
			fontPaint.getTextBounds(p_name, 0, p_name.length(), fontRect);
			int width = fontRect.width() + padding * 2;
			if (width < dwidth) {
				width = dwidth;
			}
			Bitmap bitmap = Bitmap.createBitmap(width, dheight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, dheight);
			drawable.draw(canvas);
			// NORMAL and READ inflate the same normal layout with the station name. PRESSED uses
			// the pressed layout and also shows hpoint's count.
			switch (state) {
			case NORMAL:
				LayoutInflater layoutInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View marker_layout = layoutInflater.inflate(
						R.layout.layout_map_poi_metro_station_normal, null);

				TextView tv_map_metro_name = (TextView) marker_layout
						.findViewById(R.id.tv_map_metro_name);
				tv_map_metro_name.setText(p_name);
				marker_layout.measure(MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
						0, MeasureSpec.UNSPECIFIED));
				marker_layout.layout(0, 0, marker_layout.getMeasuredWidth(),
						marker_layout.getMeasuredHeight());
				marker_layout.buildDrawingCache();
				Bitmap bitmap1 = marker_layout.getDrawingCache();
				int fwidth = marker_layout.getMeasuredWidth();
				int fheight = marker_layout.getMeasuredHeight();
				// Square side is the larger layout dimension plus 10dip per side; for example, 90
				// by 30 at density 2 gives 90 + 40 = 130, with the content drawn at (20, 50).
				int border = Math.max(fwidth, fheight) + padding * 2;
				bitmap = Bitmap
						.createBitmap(border, border, Bitmap.Config.ARGB_8888);
				Canvas canvas1 = new Canvas(bitmap);
				canvas1.drawBitmap(bitmap1, (border - fwidth) / 2,
						(border - fheight) / 2, fontPaint);
				break;
			case READ:
				LayoutInflater layoutInflater1 = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View marker_layout1 = layoutInflater1.inflate(
						R.layout.layout_map_poi_metro_station_normal, null);
				TextView tv_map_metro_name1 = (TextView) marker_layout1
						.findViewById(R.id.tv_map_metro_name);
				tv_map_metro_name1.setText(p_name);
				marker_layout1.measure(MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
						0, MeasureSpec.UNSPECIFIED));
				marker_layout1.layout(0, 0, marker_layout1.getMeasuredWidth(),
						marker_layout1.getMeasuredHeight());
				marker_layout1.buildDrawingCache();
				Bitmap bitmap11 = marker_layout1.getDrawingCache();
				int fwidth1 = marker_layout1.getMeasuredWidth();
				int fheight1 = marker_layout1.getMeasuredHeight();
				int border1 = Math.max(fwidth1, fheight1) + padding * 2;
				bitmap = Bitmap.createBitmap(border1, border1,
						Bitmap.Config.ARGB_8888);
				Canvas canvas11 = new Canvas(bitmap);
				canvas11.drawBitmap(bitmap11, (border1 - fwidth1) / 2,
						(border1 - fheight1) / 2, fontPaint);
				break;
			case PRESSED:
				LayoutInflater layoutInflater2 = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View marker_layout2 = layoutInflater2.inflate(
						R.layout.layout_map_poi_metro_station_pressed, null);
				TextView tv_map_metro_name2 = (TextView) marker_layout2
						.findViewById(R.id.tv_map_metro_name);
				TextView tv_map_metro_house_count = (TextView) marker_layout2
						.findViewById(R.id.tv_map_metro_house_count);

				tv_map_metro_name2.setText(p_name);
				tv_map_metro_house_count.setText(hpoint.getCount() + "");
				marker_layout2.measure(MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
						0, MeasureSpec.UNSPECIFIED));
				marker_layout2.layout(0, 0, marker_layout2.getMeasuredWidth(),
						marker_layout2.getMeasuredHeight());
				marker_layout2.buildDrawingCache();
				Bitmap bitmap12 = marker_layout2.getDrawingCache();
				int fwidth12 = marker_layout2.getMeasuredWidth();
				int fheight12 = marker_layout2.getMeasuredHeight();
				int border12 = Math.max(fwidth12, fheight12) + padding * 2;
				bitmap = Bitmap.createBitmap(border12, border12,
						Bitmap.Config.ARGB_8888);
				Canvas canvas12 = new Canvas(bitmap);
				canvas12.drawBitmap(bitmap12, (border12 - fwidth12) / 2,
						(border12 - fheight12) / 2, fontPaint);
				break;
			}
			return bitmap;
		}
		return null;
	}

	/**
	 * The bitmap takes the dot drawable's intrinsic size, and a freshly decoded copy of the same
	 * resource is drawn at the origin on every call.
	 */
	public Bitmap makeMetroStationDotDrawable(MapMetroLineHousesPoint hpoint) {
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.ico_metro_station_dot);
		int dwidth = drawable.getIntrinsicWidth();
		int dheight = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(dwidth, dheight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		canvas.drawBitmap(
				BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.ico_metro_station_dot), 0, 0, paint);
		return bitmap;
	}

}
