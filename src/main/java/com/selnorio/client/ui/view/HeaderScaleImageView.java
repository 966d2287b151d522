/*
 * ImageView that only keeps the HeaderScaleController handed in through setHeaderScaleController;
 * it adds no drawing or touch handling of its own.
 */
package com.selnorio.client.ui.view;

import android.content.Context;
import android.widget.ImageView;

import cn.rick.core.view.scaleablescrollview.HeaderScaleController;

/**
 * A photo page of a header that a HeaderScaleController scales: the controller moves and grows
 * the pager the page sits in, so the page only records which controller it belongs to.
 */
public class HeaderScaleImageView extends ImageView {

	private HeaderScaleController controller;

	public HeaderScaleImageView(Context context) {
		super(context);
	}

	public void setHeaderScaleController(HeaderScaleController controller) {
		this.controller = controller;
	}

}
