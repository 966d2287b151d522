/*
 * Builds the pages of the emoticon/tool pager, one IMFaceFragment per position, and forwards the
 * same click listener to each. For TYPE_FACE pages it fetches the face list from FaceManager;
 * TYPE_TOOL pages get a null list. The page count is fixed by the constructor.
 */
package com.selnorio.client.ui.im.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selnorio.client.ui.im.face.FaceManager;
import com.selnorio.client.ui.im.fragment.IMFaceFragment;
import com.selnorio.client.ui.im.model.FaceDto;

import java.util.ArrayList;
import java.util.List;

public class FaceFragmentAdapter extends FragmentPagerAdapter {
	private int pages;
	public static final int TYPE_FACE = 1;
	public static final int TYPE_TOOL = 2;
	private int type;
	private FragmentManager fm;
	private IMFaceFragment.OnFaceClickListener onFaceClickListener;
	private Context context;
	
	/**
	 * type should be TYPE_FACE or TYPE_TOOL; any other value takes the tool branch in getItem.
	 */
	public FaceFragmentAdapter(FragmentManager fm,Context context, int type, int pages, IMFaceFragment.OnFaceClickListener onFaceClickListener) {
		super(fm);
		this.fm = fm;
		this.type = type;
		this.pages = pages;
		this.onFaceClickListener = onFaceClickListener;
		this.context=context;
	}

	@Override
	public Fragment getItem(int position) {
		IMFaceFragment f;
		if (type == TYPE_FACE) {
			int itemCount = 0;
			// The empty list is always replaced below.
			List<FaceDto> facesDtos=new ArrayList<FaceDto>();
			// Position 0 gets face page 0 and every later position gets face page 1, so with pages
			// = 3, positions 1 and 2 show the same faces.
			if(position == 0){
				facesDtos = FaceManager.getInstance(context).getFacePage(0);
			}else{
				facesDtos = FaceManager.getInstance(context).getFacePage(1);
			}
			
			// The count passed to the fragment is 7 for the first page and 4 for any other page.
			itemCount = position == 0 ? 7 : 4;
			f = IMFaceFragment.newInstance(type,position, itemCount,facesDtos, onFaceClickListener);
		} else {
			int itemCount = 4;
			f = IMFaceFragment.newInstance(type,position, itemCount, null, onFaceClickListener);
		}
		return f;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
	
	@Override
	public int getCount() {
		return pages;
	}
	public int getType() {
		return type;
	}
	/**
	 * FragmentPagerAdapter calls getItem only for pages it has not created yet, so a new type
	 * affects only fragments built after the change.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	
}
