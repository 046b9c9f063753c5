/*
 * Holds one business card as a Gson data model: each annotated field maps to the JSON key named in
 * its @SerializedName. The nested classes give the shape of the Mails, Urls, Phones, Addresses,
 * Dates and InstantMessages arrays. BcrCardItemSerializer reads the fields directly, using
 * isDelete to choose a short or a full form and dropping zero coordinates. CardStatus names are
 * written into the contacts table's status column.
 */
package com.mitavik.mobile.bcr.contentprovider;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BcrCardItem {
    /**
     * The constant names are stored as text, and ContactsTable uses CHANGED_ALL as the default
     * status of a new or upgraded row.
     */
    public enum CardStatus {
        CHANGED_ALL,
        CHANGED_BODY,
        ALTERED_IMAGE,
        ACTUAL
    }

    @SerializedName("CardId")
    String сardId;

    @SerializedName("CreationDate")
    String creationDate;

    @SerializedName("CategoryName")
    String categoryName;

    @Expose(serialize = false)
    int groupId;

    @SerializedName("FirstName")
    String firstName;

    @SerializedName("LastName")
    String lastName;

    @SerializedName("Birthday")
    String birthday;

    @SerializedName("JobTitle")
    String jobTitle;

    @SerializedName("Organization")
    String organization;

    @SerializedName("Department")
    String department;

    @SerializedName("Prefix")
    String prefix;

    @SerializedName("MiddleName")
    String middleName;

    @SerializedName("Suffix")
    String suffix;

    @SerializedName("Nickname")
    String nickname;

    @SerializedName("FirstNamePhonetic")
    String firstNamePhonetic;

    @SerializedName("MiddleNamePhonetic")
    String middleNamePhonetic;

    @SerializedName("LastNamePhonetic")
    String lastNamePhonetic;

    @SerializedName("Note")
    String note; // Note to contact

    @SerializedName("SaveType")
    int saveType;

    @SerializedName("SalesForceData")
    String salesForceData;

    @SerializedName("PlaceName")
    String placeName;

    @SerializedName("GeoGroup")
    String geoGroup;

    /**
     * Both coordinates are primitives, so a missing value reads as 0. The serializer treats
     * exactly 0 as absent and removes each coordinate key on its own.
     */
    @SerializedName("GeoLatitudeNumber")
    double geoLatitudeNumber;

    @SerializedName("GeoLongitudeNumber")
    double geoLongitudeNumber;

    @SerializedName("IsExportedToSalesForce")
    boolean isExportedToSalesForce;

    /**
     * When true, the serializer sends only the identifying keys instead of the full object.
     */
    @SerializedName("IsDelete")
    boolean isDelete;

    @SerializedName("Mails")
    NameValuePair[] mails;

    @SerializedName("Urls")
    NameValuePair[] urls;

    @SerializedName("Phones")
    NameValuePair[] phones;

    @SerializedName("Addresses")
    ContactAddress[] addresses;

    @SerializedName("Dates")
    ContactDate[] dates;

    @SerializedName("InstantMessages")
    ContactInstantMessage[] instantMessages;


    public static class NameValuePair {
        @SerializedName("Name")
        String name;

        @SerializedName("Value")
        String value;
    }

    /**
     * Adds no fields of its own, so it serializes as a plain Name/Value pair.
     */
    public static class ContactDate extends NameValuePair {}

    public static class ContactInstantMessage extends NameValuePair {
        @SerializedName("Service")
        String service;
    }

    public static class ContactAddress {
        @SerializedName("Name")
        String name;

        @SerializedName("Street")
        String street;

        @SerializedName("City")
        String city;

        @SerializedName("State")
        String state;

        @SerializedName("ZipCode")
        String zipCode;

        @SerializedName("Country")
        String country;

        @SerializedName("CountryCode")
        String countryCode;
    }
}
