/*
 * Carries the data for one property listing: identifiers, map coordinates, price and detail
 * strings, 0/1 int flags, and nested objects and lists for news, photos, nearby listings, Conselor
 * members, viewing, reservation and group-discount info. Nearly every member is a plain accessor
 * pair. getPhotoHomeSimple builds a simplified photo list from photohome on its first call and
 * caches it. isSame, declared by the SharedPreferencesDTO<House> base, treats two listings as the
 * same when their pid values match. Because nearhouse holds House objects, a listing can nest
 * further listings as deep as the data goes.
 */
package com.selnorio.client.model;

import cn.rick.core.util.store.SharedPreferencesDTO;

import java.util.ArrayList;
import java.util.List;

public class House extends SharedPreferencesDTO<House> {

	/**
	 * The only field isSame compares, so it acts as the listing's identity; two House objects with
	 * equal pid count as the same even if every other field differs.
	 */
	private String pid;
	private String name;
	private String sellstatus;
	private String region;
	private String feature;
	/**
	 * Both coordinates default to 0.0 when never set, so these fields alone cannot tell an unset
	 * location from a real point at 0,0.
	 */
	private double lng;
	private double lat;
	private String address;
	/**
	 * Prices, discounts and distance are kept as text; this class does no arithmetic or parsing on
	 * them.
	 */
	private String price;
	private String pic;
	private String oldprice;
	private String discount;
	private String distance;
	
	private String staytime;
	/**
	 * These int tags default to 0 when the data does not set them.
	 */
	private int tag_open;
	private int tag_reduce;
	private int tag_look;
	private int tag_discount;
	
	private String buildingtype;
	private String housetype;
	private String area;
	private String fitment;
	private String jsonstr;

	private String homenum;
	private String carnum;
	private String volume;
	private String green;
	private String propertylife;
	private String license;
	private String propertymc;
	private String propertyfees;
	private String merit;
	private String customer;
	private String priceunit;
	private String kfs;
	private String selltel;
	private String discountstr;
	private String opentime;
	private int   subscribe;
	private List<TrendInfo> news;
	private RecommenHouse recom;
	/**
	 * Each nearby entry is a full House and may itself carry nearhouse, news and photo lists.
	 */
	private List<House> nearhouse;
	private int isgroup;//是否能团购，1是0否
	private LookHouseInfo look;//看房信息
	private String reserve_time;//预约时间
	private int user_reserve_status;//用户预约状态
	private GroupDiscountInfo discount_arr;//团购信息
	
	/**
	 * Source list for getPhotoHomeSimple; it has to be set before that method's first call.
	 */
	private List<HouseTypeInfo> photohome;
	/**
	 * Filled only by getPhotoHomeSimple and never reset: it has no setter, and setPhotohome leaves
	 * it alone.
	 */
	private List<HousePhotoInfo> photohomeSimple;
	private List<HousePhotoInfo> photoimpression;
	private List<HousePhotoInfo> phototemplate;
	private List<HousePhotoInfo> photoreality;
	private List<HousePhotoInfo> photosupport;
	private List<HousePhotoInfo> phototraffic;
	
	private String selladdress;
	private List<Conselor> member_list;
	
	private int group_num;//团购人数
	private int reserve_status;//预约状态（是否开放预约）
	
	
	
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSellstatus() {
		return sellstatus;
	}
	public void setSellstatus(String sellstatus) {
		this.sellstatus = sellstatus;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getFeature() {
		return feature;
	}
	public void setFeature(String feature) {
		this.feature = feature;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public int getTag_open() {
		return tag_open;
	}
	public void setTag_open(int tag_open) {
		this.tag_open = tag_open;
	}
	public int getTag_reduce() {
		return tag_reduce;
	}
	public void setTag_reduce(int tag_reduce) {
		this.tag_reduce = tag_reduce;
	}
	public int getTag_look() {
		return tag_look;
	}
	public void setTag_look(int tag_look) {
		this.tag_look = tag_look;
	}
	public int getTag_discount() {
		return tag_discount;
	}
	public void setTag_discount(int tag_discount) {
		this.tag_discount = tag_discount;
	}
	public String getOpentime() {
		return opentime;
	}
	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}
	public String getOldprice() {
		return oldprice;
	}
	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getStaytime() {
		return staytime;
	}
	public void setStaytime(String staytime) {
		this.staytime = staytime;
	}
	public String getBuildingtype() {
		return buildingtype;
	}
	public void setBuildingtype(String buildingtype) {
		this.buildingtype = buildingtype;
	}
	public String getHousetype() {
		return housetype;
	}
	public void setHousetype(String housetype) {
		this.housetype = housetype;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getFitment() {
		return fitment;
	}
	public void setFitment(String fitment) {
		this.fitment = fitment;
	}
	public String getHomenum() {
		return homenum;
	}
	public void setHomenum(String homenum) {
		this.homenum = homenum;
	}
	public String getCarnum() {
		return carnum;
	}
	public void setCarnum(String carnum) {
		this.carnum = carnum;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getGreen() {
		return green;
	}
	public void setGreen(String green) {
		this.green = green;
	}
	public String getPropertylife() {
		return propertylife;
	}
	public void setPropertylife(String propertylife) {
		this.propertylife = propertylife;
	}
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
	public String getPropertymc() {
		return propertymc;
	}
	public void setPropertymc(String propertymc) {
		this.propertymc = propertymc;
	}
	public String getPropertyfees() {
		return propertyfees;
	}
	public void setPropertyfees(String propertyfees) {
		this.propertyfees = propertyfees;
	}
	public String getMerit() {
		return merit;
	}
	public void setMerit(String merit) {
		this.merit = merit;
	}
	
	public String getCustomer() {
		return customer;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public String getPriceunit() {
		return priceunit;
	}
	public void setPriceunit(String priceunit) {
		this.priceunit = priceunit;
	}
	public String getKfs() {
		return kfs;
	}
	public void setKfs(String kfs) {
		this.kfs = kfs;
	}
	
	
	
	
	
	public List<HouseTypeInfo> getPhotohome() {
		return photohome;
	}
	/**
	 * Replacing photohome after getPhotoHomeSimple has run does not refresh the cached simple
	 * list, which keeps the entries built from the old list.
	 */
	public void setPhotohome(List<HouseTypeInfo> photohome) {
		this.photohome = photohome;
	}
	
	/**
	 * Builds the list once. On the first call each photohome entry becomes a HousePhotoInfo made
	 * from its p_name and p_url, and later calls return the same cached list. For example, a
	 * photohome of two type entries yields a two-element list in the same order, with p_thumb,
	 * p_area and the other detail fields dropped.
	 */
	public List<HousePhotoInfo> getPhotoHomeSimple(){
		if(photohomeSimple==null){
			// The cache is assigned before the loop runs. If iteration throws, for instance
			// because photohome is still null, the next call finds a non-null list and returns it
			// empty.
			photohomeSimple=new ArrayList<HousePhotoInfo>();
			for (HouseTypeInfo typeinfo:photohome) {
				photohomeSimple.add(new HousePhotoInfo(typeinfo.getP_name(),typeinfo.getP_url()));
			}
		}
		// Callers get the cached list itself, so adding to or removing from it changes what every
		// later call returns.
		return photohomeSimple;
	}
	
	public List<HousePhotoInfo> getPhotoimpression() {
		return photoimpression;
	}
	public void setPhotoimpression(List<HousePhotoInfo> photoimpression) {
		this.photoimpression = photoimpression;
	}
	public List<HousePhotoInfo> getPhototemplate() {
		return phototemplate;
	}
	public void setPhototemplate(List<HousePhotoInfo> phototemplate) {
		this.phototemplate = phototemplate;
	}
	public List<HousePhotoInfo> getPhotoreality() {
		return photoreality;
	}
	public void setPhotoreality(List<HousePhotoInfo> photoreality) {
		this.photoreality = photoreality;
	}
	public List<HousePhotoInfo> getPhotosupport() {
		return photosupport;
	}
	public void setPhotosupport(List<HousePhotoInfo> photosupport) {
		this.photosupport = photosupport;
	}
	public List<HousePhotoInfo> getPhototraffic() {
		return phototraffic;
	}
	public void setPhototraffic(List<HousePhotoInfo> phototraffic) {
		this.phototraffic = phototraffic;
	}
	public String getSelltel() {
		return selltel;
	}
	public void setSelltel(String selltel) {
		this.selltel = selltel;
	}
	public String getDiscountstr() {
		return discountstr;
	}
	public void setDiscountstr(String discountstr) {
		this.discountstr = discountstr;
	}
	public int getSubscribe() {
		return subscribe;
	}
	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}
	
	
	public List<TrendInfo> getNews() {
		return news;
	}
	public void setNews(List<TrendInfo> news) {
		this.news = news;
	}
	public RecommenHouse getRecom() {
		return recom;
	}
	public void setRecom(RecommenHouse recom) {
		this.recom = recom;
	}
	public String getSelladdress() {
		return selladdress;
	}
	public void setSelladdress(String selladdress) {
		this.selladdress = selladdress;
	}
	public List<Conselor> getMember_list() {
		return member_list;
	}
	public void setMember_list(List<Conselor> member_list) {
		this.member_list = member_list;
	}
	public List<House> getNearhouse() {
		return nearhouse;
	}
	public void setNearhouse(List<House> nearhouse) {
		this.nearhouse = nearhouse;
	}
	




	
	public int getIsgroup() {
		return isgroup;
	}
	public void setIsgroup(int isgroup) {
		this.isgroup = isgroup;
	}
	public int getGroup_num() {
		return group_num;
	}
	public void setGroup_num(int group_num) {
		this.group_num = group_num;
	}
	public int getReserve_status() {
		return reserve_status;
	}
	public void setReserve_status(int reserve_status) {
		this.reserve_status = reserve_status;
	}
	public GroupDiscountInfo getDiscount_arr() {
		return discount_arr;
	}
	public void setDiscount_arr(GroupDiscountInfo discount_arr) {
		this.discount_arr = discount_arr;
	}
	public LookHouseInfo getLook() {
		return look;
	}
	public void setLook(LookHouseInfo look) {
		this.look = look;
	}
	public String getReserve_time() {
		return reserve_time;
	}
	public void setReserve_time(String reserve_time) {
		this.reserve_time = reserve_time;
	}
	public int getUser_reserve_status() {
		return user_reserve_status;
	}
	public void setUser_reserve_status(int user_reserve_status) {
		this.user_reserve_status = user_reserve_status;
	}
	public String getJsonstr() {
		return jsonstr;
	}
	public void setJsonstr(String jsonstr) {
		this.jsonstr = jsonstr;
	}
	/**
	 * Checks in order: the same reference gives true, null gives false, a different runtime class
	 * gives false, and then pid is compared with null treated as a value. Example: pid "12"
	 * against "12" is true, null against null is true, and null against "12" is false.
	 */
	@Override
	public boolean isSame(House obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so a subclass instance with the same pid does not count
		// as the same as a plain House.
		if (getClass() != obj.getClass())
			return false;
		House other = obj;
		// This branch avoids calling equals on a null pid.
		if (pid == null) {
			if (other.pid != null)
				return false;
		} else if (!pid.equals(other.pid))
			return false;
		return true;
	}
	
	



	
	
	
	
	
	
	
}
