/*
 * Holds one customer record: id, name, two phone numbers, a description, purchase preferences,
 * focus and read flags, a status code, sex and a list of linked houses. It is stored through the
 * shared-preferences DTO base, and isSame, which that base declares, matches records by c_id only.
 */
package com.selnorio.client.model;

import cn.rick.core.util.store.SharedPreferencesDTO;

import java.util.List;

public class Client extends SharedPreferencesDTO<Client> {

    private String c_id;
    private String c_name;
    private String c_phone;


    private String c_desc;
    private String c_phone2;// 第二电话
    private String zongjia; // 预计购房总价
    private String quyu;  //购房区域
    private String huxing; // 意向户型
    private String c_prjname; // 意向项目

    private int c_isfocus;//0未关注1关注

    private int c_isread;//0未阅读1阅读
    /**
     * Set to 0 explicitly, the same value an unset int would have, so a new client starts with
     * status 0.
     */
    private int c_status = 0;

    /**
     * No default list: c_houses stays null until setC_houses is called, so readers must check
     * before iterating.
     */
    private List<House> c_houses;

    public String getC_id() {
        return c_id;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public String getC_name() {
        return c_name;
    }

    public void setC_name(String c_name) {
        this.c_name = c_name;
    }

    public String getC_phone() {
        return c_phone;
    }

    public void setC_phone(String c_phone) {
        this.c_phone = c_phone;
    }

    public List<House> getC_houses() {
        return c_houses;
    }

    public void setC_houses(List<House> c_houses) {
        this.c_houses = c_houses;
    }

    public int getC_isfocus() {
        return this.c_isfocus;
    }

    public void setC_isfocus(int value) {
        this.c_isfocus = value;
    }

    public String getC_desc() {
        return c_desc;
    }

    public void setC_desc(String c_desc) {
        this.c_desc = c_desc;
    }

    public int getC_isread() {
        return c_isread;
    }

    public void setC_isread(int c_isread) {
        this.c_isread = c_isread;
    }

    public String getC_prjname() {
        return c_prjname;
    }

    public void setC_prjname(String c_prjname) {
        this.c_prjname = c_prjname;
    }

    /**
     * equals is called on the argument's c_id, so that id must be non-null; if this client's id is
     * null the result is simply false.
     */
    @Override
    public boolean isSame(Client o) {
        String aId = o.getC_id();
        String bId = this.getC_id();
        return aId.equals(bId);
    }


    public String getC_phone2() {
        return c_phone2;
    }


    public void setC_phone2(String c_phone2) {
        this.c_phone2 = c_phone2;
    }


    public String getZongjia() {
        return zongjia;
    }


    public void setZongjia(String zongjia) {
        this.zongjia = zongjia;
    }


    public String getQuyu() {
        return quyu;
    }


    public void setQuyu(String quyu) {
        this.quyu = quyu;
    }


    public String getHuxing() {
        return huxing;
    }


    public void setHuxing(String huxing) {
        this.huxing = huxing;
    }

    public int getC_status() {
        return c_status;
    }

    public void setC_status(int c_status) {
        this.c_status = c_status;
    }


    /**
     * No named values are defined for sex in this class; an unset client reads 0.
     */
    private int sex;

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }


}
