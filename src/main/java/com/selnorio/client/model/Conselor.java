/*
 * Holds one person's profile data as plain fields: identity strings, a second u_-prefixed set of
 * profile fields, rating counters and 0/1 flags stored as ints, and two string lists of impression
 * tags. Every method is a getter or setter with no checks or derived values. House and
 * IntelligenceHouseInfo each carry a member_list of these objects.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

public class Conselor extends BaseBean {
	/**
	 * Set explicitly; if instances go through Java serialization, changing this number makes
	 * previously serialized copies fail to load.
	 */
	private static final long serialVersionUID = -4853691274532383806L;
	private String openid;
	private String id;
	private String name;
	private String avatar;
	/**
	 * Stored as one String rather than a List, so any splitting into separate tags happens outside
	 * this class.
	 */
	private String tag_list;
	private int judge;
	private String phone;
	private String u_nickname;
	/**
	 * The accessors follow this spelling, so a rename must change the field, getter and setter
	 * together to keep the property name consistent.
	 */
	private String u_avater;
	private String u_phone;
	/**
	 * Separate from openid above: the two differ in case and prefix and are set independently.
	 */
	private String u_openId;
	private int u_isevalrate;//是否评价过 0否1是
	private int u_gevalrate;//好评
	/**
	 * These counters default to 0 when never set, and nothing here checks that they are
	 * non-negative or consistent with u_gevalrate.
	 */
	private int u_gevalnum;//顾问总评价数
	private int u_mevalnum;//经理总评价数
	private int u_levalnum;//主管总评价数
	private int u_isimpression;//是否可以印象评论1可以 0不可以
	/**
	 * Null until set; the getter hands back the stored list itself, so a caller that edits it
	 * changes this object's data.
	 */
	private List<String> u_impression;//印象标签
	
	private List<String> impression_dict;//印象标签
	private int u_isfriend;//是否是好友0否1是
	
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getTag_list() {
		return tag_list;
	}
	public void setTag_list(String tag_list) {
		this.tag_list = tag_list;
	}
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public int getJudge() {
		return judge;
	}
	public void setJudge(int judge) {
		this.judge = judge;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}	
	public String getU_nickname() {
		return u_nickname;
	}
	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}
	public String getU_avater() {
		return u_avater;
	}
	public void setU_avater(String u_avater) {
		this.u_avater = u_avater;
	}
	public String getU_phone() {
		return u_phone;
	}
	public void setU_phone(String u_phone) {
		this.u_phone = u_phone;
	}
	public int getU_isfriend() {
		return u_isfriend;
	}
	public void setU_isfriend(int u_isfriend) {
		this.u_isfriend = u_isfriend;
	}
	public String getU_openId() {
		return u_openId;
	}
	public void setU_openId(String u_openId) {
		this.u_openId = u_openId;
	}
	public int getU_isevalrate() {
		return u_isevalrate;
	}
	public void setU_isevalrate(int u_isevalrate) {
		this.u_isevalrate = u_isevalrate;
	}
	public int getU_gevalrate() {
		return u_gevalrate;
	}
	public void setU_gevalrate(int u_gevalrate) {
		this.u_gevalrate = u_gevalrate;
	}
	public int getU_gevalnum() {
		return u_gevalnum;
	}
	public void setU_gevalnum(int u_gevalnum) {
		this.u_gevalnum = u_gevalnum;
	}
	public int getU_mevalnum() {
		return u_mevalnum;
	}
	public void setU_mevalnum(int u_mevalnum) {
		this.u_mevalnum = u_mevalnum;
	}
	public int getU_levalnum() {
		return u_levalnum;
	}
	public void setU_levalnum(int u_levalnum) {
		this.u_levalnum = u_levalnum;
	}
	public int getU_isimpression() {
		return u_isimpression;
	}
	public void setU_isimpression(int u_isimpression) {
		this.u_isimpression = u_isimpression;
	}
	public List<String> getU_impression() {
		return u_impression;
	}
	public void setU_impression(List<String> u_impression) {
		this.u_impression = u_impression;
	}
	public List<String> getImpression_dict() {
		return impression_dict;
	}
	public void setImpression_dict(List<String> impression_dict) {
		this.impression_dict = impression_dict;
	}
	
	
	
	
}
