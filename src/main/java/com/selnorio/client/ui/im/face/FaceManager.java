/*
 * Loads emoji images from the app's assets into pages and hands them to the emoji picker. The
 * constructor lists the root assets folder and, for each entry whose name starts with "face",
 * reads that folder's png files into FaceDto entries, keyed by the folder name. getFacePage finds
 * a page by building the key "face" for page 0 and "face_N" for later pages, so the folder names
 * decide the page order. getInstance creates one shared manager on its first call and keeps the
 * Context it was given then.
 */
package com.selnorio.client.ui.im.face;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.rick.core.util.FileUtil;
import cn.rick.core.util.ResourceUtil;

import com.selnorio.client.ui.im.model.FaceDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情加载管理类
 * @ClassName:   FaceManager 
 */
public class FaceManager {
	
	private static FaceManager instance;
	
	/**表情列表*/
	private Map<String, List<FaceDto>> faces;
	
	private Context context;
	
	public static FaceManager getInstance(Context context){
		if(instance ==null ){
			instance = new FaceManager(context);
		}
		return instance;
	}
	
	public FaceManager(Context context) {
		this.context = context;
		faces = new HashMap<String, List<FaceDto>>();
		try {
			String[] files = context.getAssets().list("");
			for(String f:files){
				if(f.startsWith("face")){
					 // A folder that cannot be listed throws, and the catch below ends the scan,
					 // so later folders are not loaded.
					 faces.put(f, readSubFace(f));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取默认表情的宽高
	 * @param context
	 * @return
	 */
	public int[] getDefaultFaceWH(Context context){
		//获取第一个默认表情数据
		int[] wh = new int[2];
		// Reads the first entry of page 0, the "face" folder, so that folder must exist and hold
		// at least one png.
		FaceDto faceDto = getFacePage(0).get(0);
		Drawable d = ResourceUtil.getDrawalbeFromAsset(context, faceDto.getFacePath());
		wh[0] = d.getIntrinsicWidth();
		wh[1] = d.getIntrinsicHeight();
		return wh;
	}
	/**
	 * 加载表情
	 * @param path
	 * @return
	 * @throws IOException
	 */
	private List<FaceDto> readSubFace(String path) throws IOException{
		String[] files = context.getAssets().list(path);
		List<FaceDto> faceDtos = new ArrayList<FaceDto>();
		for(String f:files){
			if(f.endsWith("png")){
				// The path joins folder and file, e.g. "face_1" and "a.png" give "face_1/a.png";
				// the text code puts the file name without its extension in square brackets.
				faceDtos.add(new FaceDto("["+FileUtil.getFileNameNoEx(f)+"]",path+"/"+f));
			}
		}
		return faceDtos;
	}
	
	public int getFacePages(){
		// Counts every loaded folder, but getFacePage finds them only under the "face" and
		// "face_N" names.
		return faces.size();
	}
	
	public List<FaceDto> getFacePage(int page){
		// Page 0 gives key "face" and page 2 gives "face_2"; a key with no folder returns null.
		String key = "face"+(page ==0?"":"_"+page);
		List<FaceDto> dtos = faces.get(key);
		return dtos;
	}

	public Map<String, List<FaceDto>> getFaces() {
		return faces;
	}

	public void setFaces(Map<String, List<FaceDto>> faces) {
		this.faces = faces;
	}
	
}
