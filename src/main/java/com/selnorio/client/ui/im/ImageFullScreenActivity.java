/*
 * Shows one picture full screen from a file path carried in the launching intent, lets the user
 * pan, pinch-zoom and double-tap-zoom it, and can save it to the device's media store. initView
 * places an ImageViewTouch inside the layout container, decodes the bitmap into it, attaches the
 * touch listener and builds the fade animations. initData then uses one of those animations to
 * hide the header bar, so it has to run after initView. Touches on the container go to a
 * GestureDetector for scroll, tap and double tap, and on API 7 and above also to a
 * ScaleGestureDetector. The shared mOnScale flag is set when a pinch begins and cleared by a
 * Handler 300 ms after it ends, and it keeps scrolling from panning during a pinch.
 */
package com.selnorio.client.ui.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.touch.ImageViewTouch;
import cn.rick.core.touch.ScaleGestureDetector;
import cn.rick.core.util.FileUtil;

import com.selnorio.client.R;

import java.io.File;

public class ImageFullScreenActivity extends BaseCommonActivity {
    
    /**
     * Intent extra key whose string value is the path of the image file that initView decodes.
     */
    public static final String INTENT_DATA = "data";
    /**
     * The decoded picture, shared by the image view and the save button; it stays null when
     * decoding fails.
     */
    private Bitmap bitmap;
    ImageViewTouch imageView;
    private LinearLayout imageViewLayout;
 
    /**
     * True from onScaleBegin until the handler message that follows onScaleEnd; while it is set,
     * touches skip the GestureDetector and onScroll does not pan.
     */
    private boolean mOnScale=false;
    /**
     * When true, the touch listener passes events to neither detector.
     */
    private boolean mOnPagerScoll=false;;
    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;
    /**
     * True while the header bar is hidden, which matches initData hiding it at start;
     * onSingleTapConfirmed flips it on each confirmed tap.
     */
    private boolean isFullScreen=true;
    private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME=500;
    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.im_image_fullscreen);// 图片详情
        // setupOnTouchListeners later assigns a new detector to this field, and that newer
        // detector is the one the touch listener feeds.
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
    }
    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageFullScreenActivity.this.finish();
            }
        });
        // Saving inserts the bitmap into MediaStore, resolves the returned content URI to a file
        // path, and broadcasts a media scan for that file. Any exception along the way, for
        // example a failed insert, ends in the failure toast instead of the success toast.
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try {
                    if (FileUtil.isSDCARDMounted()) {
                        String uri = MediaStore.Images.Media.insertImage(
                                getContentResolver(), bitmap, "", "");
                        String tmpPhoto = CorePreferences.getAppTmpSDPath()
                                + "/photo.jpg";
                        String realPhoto = FileUtil.getPath(
                                ImageFullScreenActivity.this, Uri.parse(uri));
                        // The scan broadcast is sent only when the resolved path is not the app's
                        // temporary photo.jpg.
                        if (!tmpPhoto.equals(realPhoto)) {
                            Intent intent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(new File(realPhoto)));
                            ImageFullScreenActivity.this.sendBroadcast(intent);
                        }
                        showToast("图片保存成功");
                    } else {
                       showToast("SD卡不存在或不可用");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("图片保存失败");
                }
                
            }
        });
        imageViewLayout = (LinearLayout) findViewById(R.id.imageViewLayout);
        // The zoomable view is created in code and fills the container; touches are caught by the
        // container rather than by this view.
        imageView = new ImageViewTouch(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        
        imageViewLayout.addView(imageView);
        // The file is decoded straight from disk at full size (inSampleSize 1) in RGB_565, at 2
        // bytes per pixel: a 4000x3000 photo takes about 24 MB. A file that can't be read or
        // decoded, or a picture too big for the memory left, leaves bitmap null and the user is
        // told.
        String bigPhoto = getIntent().getStringExtra(INTENT_DATA);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(bigPhoto, options);
            imageView.setImageBitmapResetBase(bitmap, true);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            showToast("图片加载失败");
        }
        
        
        setupOnTouchListeners(imageViewLayout);
        
        // fillAfter keeps the end alpha once a fade finishes, and setVisibility is also called
        // next to each start, so the bar's state holds after the animation.
        showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setFillAfter(true);
        showAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setFillAfter(true);
        hideAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
    }
    @Override
    protected void initData() {
        findViewById(R.id.head_layout).startAnimation(hideAnimation);
        findViewById(R.id.head_layout).setVisibility(View.INVISIBLE);
    }
    
 // ////////////////以下是手势设置
  private GestureDetector mGestureDetector;
  private ScaleGestureDetector mScaleGestureDetector;
  
  private void setupOnTouchListeners(View rootView)
  {
  	
  	// The scale detector is built only on API 7 and above. onTouch checks the same version before
  	// using it, so on older versions the null field is never touched.
  	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
  		mScaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
  
  	 mGestureDetector = new GestureDetector(this,new MyGestureListener());
  	View.OnTouchListener rootListener = new View.OnTouchListener()
  	{
  		@Override
  		public boolean onTouch(View v, MotionEvent event)
  		{
  			try
  			{
  				CorePreferences.DEBUG("mOnScale:"+
  				mOnScale+",mOnPagerScoll:"+mOnPagerScoll);
  				// mGestureDetector only sees events while no pinch is running or has just
  				// finished; this keeps a two-finger move from also scrolling.
  				if (!mOnScale&&!mOnPagerScoll)
  				{
  					mGestureDetector.onTouchEvent(event);
  				}
  							
  				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
  				{if(!mOnPagerScoll){
  					mScaleGestureDetector.onTouchEvent(event);
  				}
  					
  				}							
  				if (!mOnScale) // if not scaling
  				{
  					Matrix m = imageView.getImageViewMatrix();
  					RectF rect;
  					if (imageView.mBitmapDisplayed.getBitmap() != null)
  						rect = new RectF(0, 0, imageView.mBitmapDisplayed.getBitmap().getWidth(), imageView.mBitmapDisplayed.getBitmap().getHeight());
  					else
  						rect = new RectF(0, 0, mApplication.getMetrics().widthPixels, mApplication.getMetrics().heightPixels);
  					m.mapRect(rect);
  								
  				}
  							
  							
  			}catch(Exception ex){
  				CorePreferences.ERROR(ex);
  			}
  						
  						// Returning true for every event, including ACTION_DOWN, keeps the
  						// container receiving the rest of each gesture. Exceptions are logged and
  						// swallowed.
  						return true;
  					}
  				};
  				
  		rootView.setOnTouchListener(rootListener);
  			
  	}
  	
  // Ends the scaling state shortly after a pinch gesture finishes
  private Handler handler=new Handler()
  	{

			// Any message clears the flag; onScaleEnd sends what=1 after 300 ms, so scroll events
			// from fingers lifting just after a pinch are still ignored.
			@Override
  		public void handleMessage(Message msg)
  		{
  			mOnScale=false;
  		}
  		   	
  	};
  private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
  				{
  					/**
  					 * These fields hold the last target scale and focus point computed in onScale,
  					 * which onScaleEnd applies again.
  					 */
  					float currentScale,currentMiddleX,currentMiddleY;
  					@Override
  					public boolean onScaleBegin(ScaleGestureDetector detector)
  					{
  						mOnScale=true;
  						return true;
  					}
  					
  					@Override
  					public void onScaleEnd(ScaleGestureDetector detector)
  					{
  				
  						
  						// The final scale is clamped to [mMinZoom, mMaxZoom]. The clamped cases
  						// use zoomToNoCenterValue, the in-range case uses zoomToNoCenter, and the
  						// image is then recentred.
  						if (currentScale>imageView.mMaxZoom)
  						{
  							currentScale=imageView.mMaxZoom;
  							imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
  						}
  						else if (currentScale<imageView.mMinZoom)
  						{
  							currentScale=imageView.mMinZoom;
  							imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
  						}
  						else
  							imageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
  						
  						imageView.center(true, true);
  						
  						CorePreferences.DEBUG("mOnScale.close"+mOnScale);
  						handler.sendEmptyMessageDelayed(1, 300);
  					}
  					
  				@Override
    			public boolean onScale(ScaleGestureDetector detector, float mx, float my)
    			{
    				// The target is the current scale times this step's factor; for example, scale
    				// 2.0 with factor 1.1 gives 2.2, and if mMaxZoom is 2.0 that is clamped back
    				// to 2.0. mx and my are the focus point passed by this detector.
    				currentScale=imageView.getScale()*detector.getScaleFactor();
    				currentMiddleX=mx;
    				currentMiddleY=my;
    				CorePreferences.DEBUG("currentScale:"+currentScale+",detector.isInProgress():"+detector.isInProgress());
    				// Zoom is only applied while the gesture is in progress; onScaleEnd applies
    				// the last value.
    				if (detector.isInProgress())
  					{	
  						if (currentScale>imageView.mMaxZoom)
  						{
  							currentScale=imageView.mMaxZoom;
  							imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
  						}
  						else if (currentScale<imageView.mMinZoom)
  						{
  							currentScale=imageView.mMinZoom;
  							imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
  						}
  						else
  							imageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
  							
  					}
  					return true;
  					}
  		};
  		
  		private class MyGestureListener extends GestureDetector.SimpleOnGestureListener
  		{
  			@Override
  			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  			{
  				
  			// GestureDetector reports distances as previous position minus current, so they are
  			// negated to move the image with the finger. Recentring after each step keeps the
  			// image within the view's centring rules.
  			if (!mOnScale)
  				{
  					Log.d("MyGestureListener2", "e1:"+e1);
  					
  					
  					
  					imageView.panBy(-distanceX, -distanceY);
  					imageView.center(true, true);
  				}
  				
  					return true;
  				}
  			
  			@Override
  			public boolean onSingleTapConfirmed(MotionEvent e)
  			{
  				if(isFullScreen){
  					findViewById(R.id.head_layout).startAnimation(showAnimation);
  					findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
  					isFullScreen=false;
  				}else{
  					findViewById(R.id.head_layout).startAnimation(hideAnimation);
  					findViewById(R.id.head_layout).setVisibility(View.INVISIBLE);
  					isFullScreen=true;
  				}
  				return true;
  			}
  			@Override
  			public boolean onDoubleTap(MotionEvent e)
  			{
  				
  				// When the base zoom is below 1, a double tap zooms to 1x if the scale is above 2,
  				// and otherwise zooms to 3x at the tap. Otherwise it switches between min and max
  				// around their midpoint; for example, with min 1 and max 3 the midpoint is 2, so
  				// scale 2.5 goes to 1 and scale 1 goes to 3 at the tap.
  				if (imageView.mBaseZoom < 1f)
  				{
  					if (imageView.getScale() > 2f)
  					{
  						imageView.zoomTo(1f);
  					}else
  					{ 
  						
  						imageView.zoomToPoint(3f, e.getX(), e.getY());
  					}
  				}
  				 else
  					{
  						if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f)
  						{
  							imageView.zoomTo(imageView.mMinZoom);
  						} else
  						{ 							
  				    		imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
  						}
  				}
  				
  				return true;
  			}
  			
  		}

}
