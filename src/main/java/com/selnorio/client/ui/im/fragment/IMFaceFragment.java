/*
 * Shows one page of the chat input grid: either a page of emoji or the fixed extension tools
 * (picture and camera). newInstance stores the page settings in fields, and onCreateView builds
 * the matching adapter and sets perSize as the column count. Each tap is passed to
 * OnFaceClickListener with the page type, page number, position and item count, plus the tapped
 * FaceDto on emoji pages.
 */
package com.selnorio.client.ui.im.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.ui.im.adapter.ExtendToolAdapter;
import com.selnorio.client.ui.im.adapter.FaceAdapter;
import com.selnorio.client.ui.im.adapter.FaceFragmentAdapter;
import com.selnorio.client.ui.im.model.FaceDto;
import com.selnorio.client.ui.im.model.Toolmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情页
 */
public class IMFaceFragment extends Fragment{
	private FyApplication mApp;
	/**
	 * Emoji for this page, read only when type is FaceFragmentAdapter.TYPE_FACE.
	 */
	List<FaceDto> showFace;
	
	private GridView faceGrid;
	private FaceAdapter faceAdapter;
	private ExtendToolAdapter extendToolAdapter;
	
	private int page;
	private int perSize;
	/**
	 * Item count of the grid, filled in onCreateView and sent with every click.
	 */
	private int all;
	private int type;
	private OnFaceClickListener onFaceClickListener;
	
	/**
	 * The settings go straight into fields rather than a Bundle of arguments, so they live only on
	 * this object.
	 */
	public static IMFaceFragment newInstance(int type, int page, int perSize, List<FaceDto> showFace,
			  OnFaceClickListener onFaceClickListener) {
		IMFaceFragment fragment = new IMFaceFragment();
		fragment.page = page;
		fragment.type = type;
		fragment.perSize = perSize;
		fragment.showFace = showFace;
		fragment.onFaceClickListener = onFaceClickListener;
		return fragment;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mApp = (FyApplication) getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.fragment_im_grid, null);
		faceGrid =  (GridView)view.findViewById(R.id.faceGrid);
		
		// type 1 为表情页，其它为扩展工具页
		if(type ==FaceFragmentAdapter.TYPE_FACE){
			faceAdapter = new FaceAdapter(getActivity());
			faceAdapter.addAll(showFace);
			all = faceAdapter.getCount();
			faceGrid.setNumColumns(perSize);
			faceGrid.setAdapter(faceAdapter);
			faceAdapter.notifyDataSetChanged();
		}else{
			extendToolAdapter = new ExtendToolAdapter(getActivity());
			List<Toolmodel> toolmodels = new ArrayList<Toolmodel>();
			// The tool page always holds these two items in this order, so position 0 is the
			// picture tool and position 1 is the camera tool.
			toolmodels.add(new Toolmodel("图片", R.drawable.bt_im_picture_d));
			toolmodels.add(new Toolmodel("拍摄", R.drawable.bt_im_camera_d));
			all = toolmodels.size();
			extendToolAdapter.addAll(toolmodels);
			faceGrid.setNumColumns(perSize);
			faceGrid.setAdapter(extendToolAdapter);
		}
		faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The item is null on tool pages, so the listener must use type and
						// position to tell the tools apart.
						onFaceClickListener.onItemClick(type, page, position, all, 
								type == FaceFragmentAdapter.TYPE_FACE? faceAdapter.getItem(position):null);
				}
		});
		return view;
	}

	
	/**
	 * Implemented by the host to receive taps from both kinds of page.
	 */
	public interface OnFaceClickListener{
		public void onItemClick(int type, int page, int position, int all, FaceDto faceDto);
	}
	
}
