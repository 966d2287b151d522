/*
 * Carries one housing estate's details: name, address, area and price figures, picture fields, map
 * coordinates and the user's favourite and follow flags. It extends the shared-preferences DTO
 * base, and isSame, which that base declares, identifies records by id alone. Picture data in pics
 * can arrive either as one name or as a JSON array; getPics, getH_picList and parsePicList read
 * both forms. recordtime is a seconds timestamp that resetRecordtime refreshes.
 */
package com.selnorio.client.model;

import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONException;
import cn.rick.core.util.store.SharedPreferencesDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Block extends SharedPreferencesDTO<Block> {

    public Block() {
        super();
    }


    /**
     * Sets only id and blockname; every other field keeps its Java default, null for strings and 0
     * for numbers.
     */
    public Block(String id, String blockname) {
        super();
        this.blockname = blockname;
        this.id = id;
    }

    private String blockname;
    private String address;// 楼盘地址
    private String introduction; //楼盘介绍 产品特点
    private String district;

    private String chara;
    private String b_area; //占地面积
    private String buildarea; //总建面积
    private String green; //绿化率
    private String plot_ratio;//容积率
    private String b_parking; //车位比
    private String b_other;//其他
    /**
     * Counts, prices, ratios and areas here are strings, so any arithmetic or sorting on them
     * needs parsing first and must handle text that is not numeric.
     */
    private String rentcount;

    private String sellcount;
    private String streetname;
    private String type;
    private String sellaverprice;
    private String company;

    private String developers;
    private String fees;//物业费

    /**
     * Either a single picture name or the text of a JSON array; the readers below choose between
     * the two by looking for a comma or an opening bracket.
     */
    private String pics;
    private String pic_trend;
    private String pricePic;
    private String pic;

    private String turn_time;
    private String distance;
    private String mon_ratio;
    private String blockpic;


    /**
     * lng and lat default to 0.0, so an estate whose coordinates were never set looks like one at
     * latitude and longitude zero.
     */
    private String id;
    private double lng;
    private double lat;

    /**
     * Seconds since the epoch when set through resetRecordtime; setRecordtime stores any value
     * unchanged.
     */
    private long recordtime;

    /**
     * Returns one picture for display. If pics holds a comma or '[', it is parsed as a JSON array
     * and element 0 returned, so a value like ["a.jpg","b.jpg"] gives a.jpg. Text such as
     * a.jpg,b.jpg has a comma but is not a JSON array; the JSONException is swallowed and the
     * initial empty value comes back. Otherwise pics is returned as is, including null.
     */
    public String getPics() {
        String value = "";
        if (pics != null && (pics.indexOf(",") != -1 || pics.indexOf("[") != -1)) {
            try {
                value = new JSONArray(pics).getString(0);
            } catch (JSONException e) {
            }
        } else {
            value = pics;
        }

        return value;
    }

    /**
     * Applies the same comma-or-bracket test as getPics; a single plain name or a null pics gives
     * null rather than a one-item list, so callers must check for null.
     */
    public List<String> getH_picList() {

        if (pics != null && (pics.indexOf(",") != -1 || pics.indexOf("[") != -1)) {
            return parsePicList(pics);
        }
        return null;
    }

    /**
     * Copies every array element into the list as a string. On a parse error it returns what it
     * has collected so far: nothing if the text was not an array, or the leading elements before
     * an unreadable one.
     */
    public List<String> parsePicList(String json) {
        List<String> tlist = new ArrayList<String>();
        try {
            JSONArray ja = new JSONArray(json);

            for (int i = 0; i < ja.length(); i++) {
                tlist.add(ja.getString(i).toString());
            }
        } catch (JSONException e) {
            return tlist;
        }

        return tlist;
    }

    /**
     * Unlike the other setters it returns the stored value, letting a call sit inside an
     * expression.
     */
    public String setPics(String pics) {
        this.pics = pics;
        return pics;
    }

    private int b_fav; //楼盘是否已经收藏

    public int getB_fav() {
        return b_fav;
    }

    public void setB_fav(int b_fav) {
        this.b_fav = b_fav;
    }

    public String getB_other() {
        return b_other;
    }

    public void setB_other(String b_other) {
        this.b_other = b_other;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getBlockname() {
        return blockname;
    }

    public void setBlockname(String blockname) {
        this.blockname = blockname;
    }

    public String getSellcount() {
        return sellcount;
    }

    public void setSellcount(String sellcount) {
        this.sellcount = sellcount;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getRentcount() {
        return rentcount;
    }

    public void setRentcount(String rentcount) {
        this.rentcount = rentcount;
    }

    public String getSellaverprice() {
        return sellaverprice;
    }

    public void setSellaverprice(String sellaverprice) {
        this.sellaverprice = sellaverprice;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreetname() {
        return streetname;
    }

    public void setStreetname(String streetname) {
        this.streetname = streetname;
    }

    /**
     * Matches on id only. equals is called on the argument's id, so that id must be non-null; a
     * null id on this block simply gives false.
     */
    @Override
    public boolean isSame(Block o) {
        return o.getId().equals(getId());
    }

    public String getDevelopers() {
        return developers;
    }

    public void setDevelopers(String developers) {
        this.developers = developers;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }


    public long getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(long recordtime) {
        this.recordtime = recordtime;

    }

    /**
     * Divides the millisecond clock by 1000 with integer division, so 12345 ms since the epoch
     * becomes 12; sub-second precision is dropped.
     */
    public void resetRecordtime() {
        this.setRecordtime(new Date().getTime() / 1000);
    }

    public String getPricePic() {
        return pricePic;
    }

    public void setPricePic(String pricePic) {
        this.pricePic = pricePic;
    }

    public String getChara() {
        return chara;
    }

    public void setChara(String chara) {
        this.chara = chara;
    }

    public String getBuildarea() {
        return buildarea;
    }

    public void setBuildarea(String buildarea) {
        this.buildarea = buildarea;
    }

    public String getGreen() {
        return green;
    }

    public void setGreen(String green) {
        this.green = green;
    }

    public String getTurn_time() {
        return turn_time;
    }

    public void setTurn_time(String turn_time) {
        this.turn_time = turn_time;
    }

    public String getB_area() {
        return b_area;
    }

    public void setB_area(String b_area) {
        this.b_area = b_area;
    }

    public String getPlot_ratio() {
        return plot_ratio;
    }

    public void setPlot_ratio(String plot_ratio) {
        this.plot_ratio = plot_ratio;
    }

    public String getB_parking() {
        return b_parking;
    }

    public void setB_parking(String b_parking) {
        this.b_parking = b_parking;
    }


    public String getDistance() {
        return distance;
    }


    public void setDistance(String distance) {
        this.distance = distance;
    }


    private int mon_trend;//趋势：-1下跌 0持平 1上涨

    public int getMon_trend() {
        return mon_trend;
    }


    public void setMon_trend(int mon_trend) {
        this.mon_trend = mon_trend;
    }

    public String getMon_ratio() {
        return mon_ratio;
    }


    public void setMon_ratio(String mon_ratio) {
        this.mon_ratio = mon_ratio;
    }

    private int is_attended;//是否关注0 未关注 1已关注

    public int getIs_attended() {
        return is_attended;
    }


    public void setIs_attended(int is_attended) {
        this.is_attended = is_attended;
    }

    public String getBlockpic() {
        return blockpic;
    }


    public void setBlockpic(String blockpic) {
        this.blockpic = blockpic;
    }


    public String getPic_trend() {
        return pic_trend;
    }


    public void setPic_trend(String pic_trend) {
        this.pic_trend = pic_trend;
    }

    private int price_rank;//均价排名

    public int getPrice_rank() {
        return price_rank;
    }


    public void setPrice_rank(int price_rank) {
        this.price_rank = price_rank;
    }

    private int block_count;//楼盘总数

    public int getBlock_count() {
        return block_count;
    }


    public void setBlock_count(int block_count) {
        this.block_count = block_count;
    }

}
