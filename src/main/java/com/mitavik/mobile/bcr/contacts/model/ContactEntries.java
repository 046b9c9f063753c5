package com.mitavik.mobile.bcr.contacts.model;

import android.os.Bundle;

import com.mitavik.mobile.bcr.log.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static registry of the supported contact entry kinds, keyed by mimetype. It is filled once when
 * the class loads and only read afterwards.
 */
public final class ContactEntries {
    private static final Map<String, EntryKind> entryKindMap = new LinkedHashMap<String, EntryKind>();

    /**
     * Static initializer
     */
    static {
        // The map keeps this insertion order.
        addKind(createNameKind());
        addKind(createPhoneKind());
        addKind(createEmailKind());
        addKind(createOrganizationKind());
        addKind(createPostalKind());
        addKind(createWebsiteKind());
        addKind(createNoteKind());
        addKind(createNicknameKind());
        addKind(createEventKind());
        addKind(createIMKind());
    }
    
    /**
     * @param mimeType mime type of the field
     * @return {@link EntryKind} entry kind information given its mime type
     */
    public static EntryKind getKindForMimeType(String mimeType) {
        // Returns null for an unknown or null mimetype. BundleFilter then keeps such bundles
        // without any limit.
        EntryKind entryKind = entryKindMap.get(mimeType);
        if(entryKind == null) {
            Logger.w("ContactEntries", "no entryKind for mimeType: " + mimeType);
        }
        return entryKind;
    }

    private static void addKind(EntryKind entryKind) {
        // The mimetype is the key, so a later kind with the same mimetype replaces the earlier
        // one.
        entryKindMap.put(entryKind.getMimeType(), entryKind);
    }
    
    /**
     * Creates name entry kind
     * @return {@link EntryKind} entry kind with name entry information
     */
    private static EntryKind createNameKind() {
        // Name uses instance strings instead of a type column, so addType here would throw
        // IllegalStateException. Fields built with the three-argument EntryField constructor are
        // optional; only given and family name are required. The organization transitions use
        // data1, data4 and data5, matching the company, title and department fields of that kind.
        // A maximum of 1 means BundleFilter keeps only the first name bundle.
        return new EntryKind.Builder("vnd.android.cursor.item/name", 2131099872, 2131492872).
            
            // prefix
            addField(new EntryField("data4", 
                                    2131099873, 
                                    139361)).
            
            // given name
            addField(new EntryField("data2",
                                    2131099860,
                                    139361, 
                                    false)).
                                    
            // middle name
            addField(new EntryField("data5", 
                                    2131099869, 
                                    139361)).
       
            // family name
            addField(new EntryField("data3",
                                    2131099852,
                                    139361, 
                                    false)).
                                    
            // suffix
            addField(new EntryField("data6",
                                    2131099874, 
                                    139361)).
            
            // transitions
            addTransitionToSelf("data3").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/organization", 
                    "data1", 
                    2131099837)).
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/organization", 
                    "data4", 
                    2131099865)).
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/organization", 
                    "data5", 
                    2131099844)).
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note", 
                    "data1", 
                    2131099878)).
            
            setMaxItemsCount(1).
            build();
    }
    
    /**
     * Creates phone entry kind
     * @return {@link EntryKind} entry kind with phone entry information
     */
    private static EntryKind createPhoneKind() {
        // Default for the type column data2. The value 3 is one of the EntryType values registered
        // below, so a new phone starts with a listed type.
        Bundle defaultValues = new Bundle();
        defaultValues.putInt("data2", 3);
        // No setMaxItemsCount here, so the limit stays -1 and BundleFilter never drops phone
        // bundles. The number field is required.
        return new EntryKind.
            Builder("vnd.android.cursor.item/phone_v2", 2131099883, "data2").
            
            // phone number
            addField(new EntryField("data1", 
                                    2131099884, 
                                    3, 
                                    false)).
            
            // type
            addType(new EntryType(3, 2131099912)).
            addType(new EntryType(2, 2131099870)).
            addType(new EntryType(1, 2131099861)).
            addType(new EntryType(10001, 2131099867)).
            addType(new EntryType(4, 2131099913)).
            addType(new EntryType(5, 2131099862)).
            addType(new EntryType(6, 2131099882)).
            addType(new EntryType(7, 2131099881)).
            
            // transitions
            addTransitionToSelf("data1").
            addTransition(new EntryTransition(
                                "vnd.android.cursor.item/note", 
                                "data1", 
                                2131099878)).
            addDefaultValues(defaultValues).
            build();
    }
    
    /**
     * Creates email entry kind
     * @return {@link EntryKind} email kind
     */
    private static EntryKind createEmailKind() {
        // Default type 2 is one of the email types listed below.
        Bundle defaultValues = new Bundle();
        defaultValues.putInt("data2", 2);
        // Unlimited like phone. The kind and its only field share one label resource.
        return new EntryKind.
            Builder("vnd.android.cursor.item/email_v2", 2131099845, "data2").
            
            // email
            addField(new EntryField(
                        "data1", 
                        2131099845, 
                        131105, 
                        false)).
                        
            // type
            addType(new EntryType(2, 2131099912)).
            addType(new EntryType(4, 2131099870)).
            addType(new EntryType(1, 2131099861)).
            addType(new EntryType(10001, 2131099867)).
            addType(new EntryType(3, 2131099881)).
        
            // transitions
            addTransitionToSelf("data1").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note", 
                    "data1", 
                    2131099878)).
            addDefaultValues(defaultValues).
            build();
    }
    
    /**
     * Creates organization entry kind
     * @return {@link EntryKind} organization kind
     */
    private static EntryKind createOrganizationKind() {
        // Organization has no type column, so data2 goes into the default bundle only; addType
        // here would throw.
        Bundle defaultValues = new Bundle();
        defaultValues.putInt("data2", 1);
        // Up to 2 organizations per contact, and all three fields are required. The name
        // transition points at data3, the family name field.
        return new EntryKind.
            Builder("vnd.android.cursor.item/organization", 2131099880, 2131492873).
            
            // company
            addField(new EntryField("data1", 
                                    2131099837, 
                                    139265, 
                                    false)).
                                    
            // title
            addField(new EntryField("data4", 
                                    2131099865, 
                                    139265, 
                                    false)).
                                    
            // department
            addField(new EntryField("data5", 
                                    2131099844, 
                                    139265, 
                                    false)).
                                    
            // transitions
            addTransitionToSelf("data1").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/name", 
                    "data3", 
                    2131099852)).
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note", 
                    "data1", 
                    2131099878)).
                    
            addDefaultValues(defaultValues).
            setMaxItemsCount(2).
            build();
    }
    
    /**
     * Creates postal address entry kind
     * @return {@link EntryKind} postal address kind
     */
    private static EntryKind createPostalKind() {
        // Postal also has no type column; data2 is carried only in the default values.
        Bundle defaultValues = new Bundle();
        defaultValues.putInt("data2", 2);
        // Uses instance strings and allows 2 addresses. data10 and data11 use the three-argument
        // constructor and are optional.
        return new EntryKind.
            Builder("vnd.android.cursor.item/postal-address_v2", 2131099886, 2131492874).
            
            addField(new EntryField(
                        "data4", 
                        2131099897, 
                        139377, 
                        false)).
            addField(new EntryField(
                        "data7", 
                        2131099836, 
                        139377, 
                        false)).
            addField(new EntryField(
                        "data8", 
                        2131099896, 
                        139377, 
                        false)).
            addField(new EntryField(
                        "data9", 
                        2131099887, 
                        139377, 
                        false)).
            addField(new EntryField(
                        "data10", 
                        2131099839, 
                        139377)).
            addField(new EntryField(
                        "data11", 
                        2131099840, 
                        139377)).
            
            // transitions
            addTransitionToSelf("data4").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note", 
                    "data1", 
                    2131099878)).
            
            addDefaultValues(defaultValues).
            setMaxItemsCount(2).
            
            build();
    }
    
    /**
     * Creates website entry kind
     * @return {@link EntryKind} website kind
     */
    private static EntryKind createWebsiteKind() {
        // Default type 5 is one of the website types listed below.
        Bundle defaultValues = new Bundle();
        defaultValues.putInt("data2", 5);
        return new EntryKind.
            Builder("vnd.android.cursor.item/website", 2131099910, "data2").
            
            // website
            addField(new EntryField(
                        "data1", 
                        2131099910, 
                        131089, 
                        false)).
            
            // type
            addType(new EntryType(5, 2131099912)).
            addType(new EntryType(4, 2131099861)).
            addType(new EntryType(1, 2131099863)).
            addType(new EntryType(7, 2131099881)).
            
            // transitions
            addTransitionToSelf("data1").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note", 
                    "data1", 
                    2131099878)).
            
            addDefaultValues(defaultValues).
            build();
    }
    
    /**
     * Creates note kind for itemless entry.
     */
    private static EntryKind createNoteKind() {
        // Note and nickname use the two-argument Builder: no type column, no instance strings, and
        // only the mimetype in their defaults. Every other kind's transition to the note targets
        // data1, so this column must stay in step with them.
        return new EntryKind.Builder("vnd.android.cursor.item/note", 2131099878).
                    addField(new EntryField(
                                  "data1", 
                                  2131099878, 
                                  147457, 
                                  false)).
                    build();
    }
    
    /**
     * Creates nickname entry kind
     * @return {@link EntryKind} nickname kind
     */
    private static EntryKind createNicknameKind() {
        // Unlimited, and its single field is required.
        return new EntryKind.Builder("vnd.android.cursor.item/nickname", 2131099876).
            addField(new EntryField("data1", 
                                    2131099876, 
                                    139265, 
                                    false)).
           build();
    }
    
    /**
     * Creates contact event entry kind
     * @return {@link EntryKind} contact event entry kind
     */
    private static EntryKind createEventKind() {
        // Default event type 1 is the first EntryType listed.
        Bundle defaultValues = new Bundle();
        defaultValues.putInt("data2", 1);
        return new EntryKind.
            Builder("vnd.android.cursor.item/contact_event", 2131099846, "data2").
            
            // Event date
            addField(new EntryField("data1", 
                                    2131099846, 
                                    16, 
                                    false)).
                                    
            // Event type
            addType(new EntryType(1, 2131099847)).
            addType(new EntryType(3, 2131099848)).
            addType(new EntryType(2, 2131099850)).
            
            // transitions
            addTransitionToSelf("data1").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note", 
                    "data1", 
                    2131099878)).
                    
            addDefaultValues(defaultValues).
            build();
    }
    
    /**
     * Creates IM entry kind
     * @return {@link EntryKind} IM entry kind
     */
    private static EntryKind createIMKind() {
        // IM uses data5 as its type column, not data2, so the default value is keyed by data5 too.
        // The value 3 is one of the protocols listed below.
        Bundle defaultValues = new Bundle();
        defaultValues.putInt("data5", 3);
        return new EntryKind.
            Builder("vnd.android.cursor.item/im", 2131100103, "data5").
            
            // IM
            addField(new EntryField("data1", 
                                    2131100103, 
                                    131073, 
                                    false)).
                                    
            // protocol
            addType(new EntryType(10002, 2131100111)).
            addType(new EntryType(10003, 2131100109)).
            addType(new EntryType(10004, 2131100110)).
            addType(new EntryType(3, 2131100108)).
            addType(new EntryType(5, 2131100101)).
            addType(new EntryType(7, 2131100104)).
            addType(new EntryType(6, 2131100102)).
            addType(new EntryType(1, 2131100105)).
            addType(new EntryType(0, 2131100099)).
            addType(new EntryType(4, 2131100107)).
            addType(new EntryType(2, 2131100112)).
            
            // transitions
            addTransitionToSelf("data1").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note",
                    "data1",
                    2131099878)).
            
            addDefaultValues(defaultValues).
            build();
    }
}
