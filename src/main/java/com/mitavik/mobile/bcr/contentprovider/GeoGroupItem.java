package com.mitavik.mobile.bcr.contentprovider;

import com.google.gson.annotations.SerializedName;

/**
 * One row of geo_groups: a named place that cards can refer to through contacts.geo_group.
 * index is the row _id as text (or the INDEX of a vCard LOCATION block). Gson reads and writes
 * the fields under the sync API's names (Name, City, ...) and also accepts the field names.
 * Equality and hash use only name, the table's unique key, the same way GroupItem compares
 * titles only: two items with the same name stand for the same row whatever their other values.
 */
public class GeoGroupItem {

    @SerializedName(value = "Index", alternate = {"index"})
    public String index;

    @SerializedName(value = "Name", alternate = {"name"})
    public String name;

    @SerializedName(value = "CountryCode", alternate = {"countryCode"})
    public String countryCode;

    @SerializedName(value = "StateCode", alternate = {"stateCode"})
    public String stateCode;

    @SerializedName(value = "City", alternate = {"city"})
    public String city;

    /**
     * 0 when unknown, as for the cards' coordinates.
     */
    @SerializedName(value = "GeoLatitude", alternate = {"geoLatitude"})
    public double geoLatitude;

    @SerializedName(value = "GeoLongitude", alternate = {"geoLongitude"})
    public double geoLongitude;

    public GeoGroupItem() {
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getGeoLatitude() {
        return geoLatitude;
    }

    public void setGeoLatitude(double geoLatitude) {
        this.geoLatitude = geoLatitude;
    }

    public double getGeoLongitude() {
        return geoLongitude;
    }

    public void setGeoLongitude(double geoLongitude) {
        this.geoLongitude = geoLongitude;
    }

    @Override
    public int hashCode() {
        return 31 + ((name == null) ? 0 : name.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        GeoGroupItem other = (GeoGroupItem) obj;
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public String toString() {
        return "GeoGroupItem{index=" + index + ", name=" + name + ", countryCode=" + countryCode
                + ", stateCode=" + stateCode + ", city=" + city + ", geoLatitude=" + geoLatitude
                + ", geoLongitude=" + geoLongitude + "}";
    }
}
