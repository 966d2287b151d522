/*
 * Holds one city's key, name, coordinates and py text, persisted through the shared-preferences
 * DTO base. Every identity check here, isSame, equals and hashCode, uses city_name alone, so two
 * entries with the same name but different keys count as one.
 */
package com.selnorio.client.model;

import cn.rick.core.util.store.SharedPreferencesDTO;

public class CityInfo extends SharedPreferencesDTO<CityInfo> {
    private static final long serialVersionUID = -848818789722791210L;

    private String city_key;
    private String city_name;
    private double city_lat;
    private double city_lng;
    private String city_py;


    public String getCity_py() {
        return city_py;
    }

    public void setCity_py(String city_py) {
        this.city_py = city_py;
    }

    /**
     * Calls equals on this city's name, so that name must be non-null.
     */
    @Override
    public boolean isSame(CityInfo o) {
        String bId = o.getCity_name();
        String aId = getCity_name();
        return aId.equals(bId);
    }

    /**
     * city_name must be set before the object is hashed or placed in a hash-based collection,
     * since it is dereferenced here.
     */
    @Override
    public int hashCode() {
        return city_name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || !(o instanceof CityInfo)) return false;
        CityInfo v = (CityInfo) o;
        return (city_name.equals(v.city_name));
    }


    public String getCity_key() {
        return city_key;
    }

    public void setCity_key(String city_key) {
        this.city_key = city_key;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public double getCity_lat() {
        return city_lat;
    }

    public void setCity_lat(double city_lat) {
        this.city_lat = city_lat;
    }

    public double getCity_lng() {
        return city_lng;
    }

    public void setCity_lng(double city_lng) {
        this.city_lng = city_lng;
    }

}
