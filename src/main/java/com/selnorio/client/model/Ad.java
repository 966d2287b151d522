/*
 * Holds one advertisement: title, picture, target URL, a related value and ad_type. ad_type is
 * compared with TYPE_URL or TYPE_HOUSE_DETAIL to pick the target kind.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

public class Ad extends BaseBean {

    public final static int TYPE_URL = 1;//1为URL
    public final static int TYPE_HOUSE_DETAIL = 2;//2为房源的详情

    private String ad_title;
    private String pic;
    private String ad_url;
    private String related;

    /**
     * Defaults to 0, which matches neither TYPE_URL nor TYPE_HOUSE_DETAIL, so an ad whose type was
     * never set falls into neither case.
     */
    private int ad_type;//广告类型

    public String getAd_title() {
        return ad_title;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public String getRelated() {
        return related;
    }

    public void setRelated(String related) {
        this.related = related;
    }

    public int getAd_type() {
        return ad_type;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

}
