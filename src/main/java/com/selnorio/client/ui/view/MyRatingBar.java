/*
 * Wraps a RatingBar, inflated from a layout, inside a LinearLayout. The bar is fixed at 24 dp high
 * and starts as display-only. The remaining methods forward rating, listener and indicator calls
 * to the inner bar.
 */
package com.selnorio.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.selnorio.client.R;

/**
 * 自定义RatingBar
 */
public class MyRatingBar extends LinearLayout{

    private RatingBar ratingBar;
    
    /**
     * Only the XML-inflation constructor is provided, so the view is meant to be declared in
     * layouts.
     */
    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_myratingbar, null);
        ratingBar=(RatingBar) view.findViewById(R.id.myRatingBar);
        LayoutParams params=(LayoutParams) ratingBar.getLayoutParams();
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 24 dp to pixels and rounds to nearest; at density 2.0 this gives 24 × 2 + 0.5 =
        // 48.5, truncated to 48 px.
        params.height=(int) (24.0f * scale + 0.5f);
        ratingBar.setLayoutParams(params);
        // Starts read-only; call setIsIndicator(false) to let the user change the rating.
        ratingBar.setIsIndicator(true);
        addView(view);
    }

    public void setOnRatingBarChangeListener(RatingBar.OnRatingBarChangeListener listener) {
        ratingBar.setOnRatingBarChangeListener(listener);
    }


    public void setRating(float num){
        ratingBar.setRating(num);
    }
    
    public void setRating(int num){
        // The int is widened to float, so this behaves the same as the float overload.
        ratingBar.setRating(num);
    }
    
    public float getRating(){
        return ratingBar.getRating();
    }
    
    public void setIsIndicator(boolean isIndicator){
        ratingBar.setIsIndicator(isIndicator);
    }
}
