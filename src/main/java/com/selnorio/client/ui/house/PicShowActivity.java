/*
 * Shows pictures in a swipeable full-screen album, starting at an index taken from the intent, and
 * can save the current picture to storage. mPosition is the one shared cursor: it is set from the
 * intent, updated on every page change, read by the download button and used to pick the type info
 * shown below the picture. Type infos are matched to pictures by the same index. Switching full
 * screen on or off fades the top and bottom bars out or in.
 */
package com.selnorio.client.ui.house;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseAlbumAdapter;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.FileUtil;
import cn.rick.core.view.AlbumView;

import com.selnorio.client.R;
import com.selnorio.client.model.HouseTypeInfo;
import com.selnorio.client.model.Photo;
import com.selnorio.client.task.SaveImageAsync;

import java.util.List;

/**
 * 包名： com.selnorio.client.ui.house
 */
public class PicShowActivity extends BaseCommonActivity {
    private List<String> piclist;

    private BaseAlbumAdapter adapter;
    private int mPosition;
    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;
    public static final String INTENT_PICS = "pic_list";
    public static final String INTENT_POSITION = "position";
    public static final String INTENT_HOUSE_TYPE = "houseType";
    private AlbumView albumView;
    private TextView houseTypeView;
    private TextView areaView;
    private List<HouseTypeInfo> typeList;
    private TextView house_merit;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_pic);
        // initView and initData both use these extras, so they must be read before either runs.
        piclist = getIntent().getStringArrayListExtra(INTENT_PICS);
        // Defaults to 0 when the extra is absent.
        mPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
        // May be null. Both readers check it for null and check its size before indexing with
        // mPosition.
        typeList = (List<HouseTypeInfo>) getIntent().getSerializableExtra(INTENT_HOUSE_TYPE);

    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the picture on screen now, which onChange keeps in mPosition. For example,
                // a current time of 1000 ms gives the file name fgjsell1000.jpg.
                String picurl = piclist.get(mPosition);
                long date = System.currentTimeMillis();
                String filename = "fgjsell" + date + ".jpg";
                Photo photoItem = new Photo(filename, picurl);
                // The save task only starts when the SD card is mounted; otherwise only a toast is
                // shown.
                if (FileUtil.isSDCARDMounted()) {
                    new SaveImageAsync(PicShowActivity.this, filename).execute(photoItem);
                } else {
                    showToast("SD卡不存在或不可用");
                }

            }
        });
        houseTypeView = (TextView) findViewById(R.id.house_type);
        areaView = (TextView) findViewById(R.id.area);
        house_merit = (TextView) findViewById(R.id.house_merit);

        // Both fades last 500 ms and keep their end alpha, so the bars stay faded out or fully
        // shown after the animation ends.
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setFillAfter(true);
        showAnimation.setDuration(500);

        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setFillAfter(true);
        hideAnimation.setDuration(500);
        albumView = (AlbumView) findViewById(R.id.albumView);
        adapter = new BaseAlbumAdapter(this);
        adapter.setResBg(R.drawable.img_default_big);
        adapter.addAll(piclist);
        adapter.notifyDataSetChanged();
        albumView.setAdapter(adapter);
        // The album opens at the picture the caller chose.
        albumView.setCurrentPosition(mPosition);
        albumView.setAlbumViewListener(new AlbumView.AlumViewListener() {
            @Override
            public void onFullScreen(boolean fullScreen, int position) {
                CorePreferences.DEBUG("onFullScreen: " + fullScreen);
                // Visibility is set along with the fade, so the bars' real state matches how they
                // look once the animation ends.
                if (fullScreen) {
                    findViewById(R.id.head_layout).startAnimation(hideAnimation);
                    findViewById(R.id.bottom_layout).startAnimation(hideAnimation);
                    findViewById(R.id.head_layout).setVisibility(View.INVISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.head_layout).startAnimation(showAnimation);
                    findViewById(R.id.bottom_layout).startAnimation(showAnimation);
                    findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChange(int position) {
                mPosition = position;
                // Past the end of typeList the text views keep their last values; for example,
                // with 3 type infos, swiping from picture 2 to picture 3 leaves type 2's text
                // shown.
                if (typeList != null && mPosition < typeList.size()) {
                    HouseTypeInfo typeinfo = typeList.get(mPosition);
                    houseTypeView.setText(typeinfo.getP_name() + "(" + typeinfo.getP_layout() + ")");
                    areaView.setText(typeinfo.getP_area());
                    house_merit.setText(typeinfo.getP_merit());
                }

            }
        });
        // The album starts with the bars visible.
        albumView.setFullScreen(false);
    }

    @Override
    protected void initData() {
        // The same fill as in onChange, applied here for the starting position.
        if (typeList != null && mPosition < typeList.size()) {
            HouseTypeInfo typeinfo = typeList.get(mPosition);
            houseTypeView.setText(typeinfo.getP_name() + "(" + typeinfo.getP_layout() + ")");
            areaView.setText(typeinfo.getP_area());
            house_merit.setText(typeinfo.getP_merit());
        }
    }
}
