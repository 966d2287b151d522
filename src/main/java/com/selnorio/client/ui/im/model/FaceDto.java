/*
 * Holds one emoji: a text code in square brackets and the asset path of its png image, both built
 * by FaceManager when it reads the assets.
 */
package com.selnorio.client.ui.im.model;

import cn.rick.core.bean.BaseBean;

public class FaceDto extends BaseBean  {
	/**表情代码*/
	private String faceText;
	/**表情图片地址*/
	private String facePath;
	
	public FaceDto() {
		super();
	}
	public String getFaceText() {
		return faceText;
	}
	public void setFaceText(String faceText) {
		this.faceText = faceText;
	}
	public String getFacePath() {
		return facePath;
	}
	public void setFacePath(String facePath) {
		this.facePath = facePath;
	}
	/**
	 * Used by FaceManager, which passes a code such as "[name]" and a path such as
	 * "face/name.png".
	 */
	public FaceDto(String faceText, String facePath) {
		super();
		this.faceText = faceText;
		this.facePath = facePath;
	}
	
}
