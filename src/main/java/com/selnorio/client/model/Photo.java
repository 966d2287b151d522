/*
 * Holds a photo's name, thumbnail and url as strings.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

public class Photo extends BaseBean{

	
	/**
	 * Leaves all three fields null, for code that fills them through setters.
	 */
	public Photo(){
		
	}
	/**
	 * Sets only name and url; p_thumb stays null until setP_thumb is called.
	 */
	public Photo( String p_name,  String p_url){
		this.p_name=p_name;
		this.p_url=p_url;
	}
	private String p_name;
	private String p_thumb;
	private String p_url;
	public String getP_name() {
		return p_name;
	}
	public void setP_name(String p_name) {
		this.p_name = p_name;
	}
	public String getP_thumb() {
		return p_thumb;
	}
	public void setP_thumb(String p_thumb) {
		this.p_thumb = p_thumb;
	}
	public String getP_url() {
		return p_url;
	}
	public void setP_url(String p_url) {
		this.p_url = p_url;
	}

	
	
}
