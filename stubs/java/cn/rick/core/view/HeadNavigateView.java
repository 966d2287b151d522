/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * The title bar: a left button, a centred title and a right button, built in code. Layout
 * attributes (app namespace): bg_drawable, tv_title, btn_leftText, btn_rightText, left_drawable,
 * right_drawable, btn_color, btn_textsize, title_color, title_textsize. A button with neither
 * text nor drawable starts hidden.
 */
package cn.rick.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HeadNavigateView extends RelativeLayout {

	private final TextView btn_left;
	private final TextView tv_center;
	private final TextView btn_right;

	public HeadNavigateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		Drawable bg = ViewAttrs.getDrawable(context, attrs, "bg_drawable");
		if (bg != null) {
			setBackground(bg);
		}
		int btnColor = ViewAttrs.getColor(context, attrs, "btn_color", Color.WHITE);
		float btnSize = ViewAttrs.getDimension(context, attrs, "btn_textsize", 15 * scaled);

		btn_left = createButton(context, ViewAttrs.getText(context, attrs, "btn_leftText"),
				ViewAttrs.getDrawable(context, attrs, "left_drawable"), btnColor, btnSize, density);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(btn_left, lp);

		btn_right = createButton(context, ViewAttrs.getText(context, attrs, "btn_rightText"),
				ViewAttrs.getDrawable(context, attrs, "right_drawable"), btnColor, btnSize, density);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(btn_right, lp);

		tv_center = new TextView(context);
		tv_center.setGravity(Gravity.CENTER);
		tv_center.setSingleLine(true);
		tv_center.setEllipsize(TextUtils.TruncateAt.END);
		tv_center.setMinHeight((int) (48 * density));
		tv_center.setTextColor(ViewAttrs.getColor(context, attrs, "title_color", Color.WHITE));
		tv_center.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewAttrs.getDimension(context, attrs, "title_textsize", 18 * scaled));
		tv_center.setText(ViewAttrs.getText(context, attrs, "tv_title"));
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_VERTICAL);
		lp.leftMargin = lp.rightMargin = (int) (60 * density);
		addView(tv_center, 0, lp);
	}

	private static TextView createButton(Context context, CharSequence text, Drawable icon, int color,
			float size, float density) {
		TextView button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		button.setPadding(pad, 0, pad, 0);
		button.setMinWidth((int) (48 * density));
		button.setMinHeight((int) (48 * density));
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		button.setText(text);
		button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		button.setClickable(true);
		button.setVisibility(TextUtils.isEmpty(text) && icon == null ? View.GONE : View.VISIBLE);
		return button;
	}

	/** Unless the layout fixes its height, the bar is as tall as its title (48 dp at least). */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(tv_center.getMinHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public View getBtn_left() {
		return btn_left;
	}

	public View getBtn_right() {
		return btn_right;
	}

	public TextView getTv_center() {
		return tv_center;
	}

	public void setTvTitleText(String text) {
		tv_center.setText(text);
	}

	public void setTvTitleText(int resId) {
		tv_center.setText(resId);
	}
}
