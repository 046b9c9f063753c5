/*
 * Builds, once at class load, a fixed registry of entry kinds for ten contact mime types and
 * answers lookups by mime type. Each create method drives EntryKind.Builder. It sets the mime
 * type, the label and either a type column or a named-instance string array. It then adds fields,
 * types and transitions, merges default values and optionally sets a per-contact limit, and build
 * freezes the lists. BundleFilter reads those limits through getKindForMimeType.
 */
package com.mitavik.mobile.bcr.contacts.model;

import android.os.Bundle;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.log.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ContactEntries {
    /**
     * Keyed by mime type and filled only by addKind during the static initializer; the
     * LinkedHashMap keeps insertion order.
     */
    private static final Map<String, EntryKind> entryKindMap = new LinkedHashMap<String, EntryKind>();

    /**
     * Static initializer
     */
    static {
        // Runs once when the class is first used, for example by the first getKindForMimeType
        // call, so every lookup sees all ten kinds.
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
        // Returns null after logging a warning for an unregistered mime type; callers such as
        // BundleFilter must handle the null.
        EntryKind entryKind = entryKindMap.get(mimeType);
        if(entryKind == null) {
            Logger.w("ContactEntries", "no entryKind for mimeType: " + mimeType);
        }
        return entryKind;
    }

    private static void addKind(EntryKind entryKind) {
        // A later kind with the same mime type would replace the earlier entry; the ten mime types
        // registered here are all distinct.
        entryKindMap.put(entryKind.getMimeType(), entryKind);
    }
    
    /**
     * Creates name entry kind
     * @return {@link EntryKind} entry kind with name entry information
     */
    private static EntryKind createNameKind() {
        // The name kind uses a named-instance string array instead of a type column, so the
        // builder would throw if addType were called here. Given and family name are required.
        // Prefix, middle name and suffix go through the three-argument EntryField constructor,
        // which marks them optional. The self transition targets the family name column with the
        // kind's own name label, and the limit of 1 lets BundleFilter keep only the first name
        // bundle.
        return new EntryKind.Builder("vnd.android.cursor.item/name", R.string.name, R.array.name_instances).
            
            // prefix
            addField(new EntryField("data4", 
                                    R.string.name_prefix, 
                                    139361)).
            
            // given name
            addField(new EntryField("data2",
                                    R.string.given_name,
                                    139361, 
                                    false)).
                                    
            // middle name
            addField(new EntryField("data5", 
                                    R.string.middle_name, 
                                    139361)).
       
            // family name
            addField(new EntryField("data3",
                                    R.string.family_name,
                                    139361, 
                                    false)).
                                    
            // suffix
            addField(new EntryField("data6",
                                    R.string.name_suffix, 
                                    139361)).
            
            // transitions
            addTransitionToSelf("data3").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/organization", 
                    "data1", 
                    R.string.company)).
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/organization", 
                    "data4", 
                    R.string.job_title)).
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/organization", 
                    "data5", 
                    R.string.department)).
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note", 
                    "data1", 
                    R.string.note)).
            
            setMaxItemsCount(1).
            build();
    }
    
    /**
     * Creates phone entry kind
     * @return {@link EntryKind} entry kind with phone entry information
     */
    private static EntryKind createPhoneKind() {
        Bundle defaultValues = new Bundle();
        // The defaults start with the mime type, which the Builder constructor puts in, and this
        // bundle adds type column data2 = 3, the raw type listed below as work. getDefaultValues
        // then returns a copy holding the mime type for phone_v2 and data2 = 3.
        defaultValues.putInt("data2", 3);
        // The phone kind sets type column data2, so addType is allowed. No limit is set, so
        // maxItemsCount stays -1 and BundleFilter keeps every phone bundle.
        return new EntryKind.
            Builder("vnd.android.cursor.item/phone_v2", R.string.phone, "data2").
            
            // phone number
            addField(new EntryField("data1", 
                                    R.string.phone_number, 
                                    3, 
                                    false)).
            
            // type
            addType(new EntryType(3, R.string.work)).
            addType(new EntryType(2, R.string.mobile)).
            addType(new EntryType(1, R.string.home)).
            addType(new EntryType(10001, R.string.main)).
            addType(new EntryType(4, R.string.fax_work)).
            addType(new EntryType(5, R.string.fax_home)).
            addType(new EntryType(6, R.string.pager)).
            addType(new EntryType(7, R.string.other)).
            
            // transitions
            addTransitionToSelf("data1").
            addTransition(new EntryTransition(
                                "vnd.android.cursor.item/note", 
                                "data1", 
                                R.string.note)).
            addDefaultValues(defaultValues).
            build();
    }
    
    /**
     * Creates email entry kind
     * @return {@link EntryKind} email kind
     */
    private static EntryKind createEmailKind() {
        Bundle defaultValues = new Bundle();
        // Default type 2 is the raw type of the work entry below, so new emails start as work.
        // Each kind numbers its types independently: 2 means mobile for phones but work here.
        defaultValues.putInt("data2", 2);
        // The email kind has one required address field, five types, a self transition on the
        // address column and no limit.
        return new EntryKind.
            Builder("vnd.android.cursor.item/email_v2", R.string.email, "data2").
            
            // email
            addField(new EntryField(
                        "data1", 
                        R.string.email, 
                        131105, 
                        false)).
                        
            // type
            addType(new EntryType(2, R.string.work)).
            addType(new EntryType(4, R.string.mobile)).
            addType(new EntryType(1, R.string.home)).
            addType(new EntryType(10001, R.string.main)).
            addType(new EntryType(3, R.string.other)).
        
            // transitions
            addTransitionToSelf("data1").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note", 
                    "data1", 
                    R.string.note)).
            addDefaultValues(defaultValues).
            build();
    }
    
    /**
     * Creates organization entry kind
     * @return {@link EntryKind} organization kind
     */
    private static EntryKind createOrganizationKind() {
        Bundle defaultValues = new Bundle();
        // The defaults hold data2 = 1 next to the mime type. addDefaultValues copies any keys
        // without relating them to a type column, which this kind does not have.
        defaultValues.putInt("data2", 1);
        // Organization instances come from a string array rather than a type list. Company, title
        // and department are all required, and the limit of 2 keeps at most two organization
        // bundles per filtered list.
        return new EntryKind.
            Builder("vnd.android.cursor.item/organization", R.string.organization, R.array.organization_instances).
            
            // company
            addField(new EntryField("data1", 
                                    R.string.company, 
                                    139265, 
                                    false)).
                                    
            // title
            addField(new EntryField("data4", 
                                    R.string.job_title, 
                                    139265, 
                                    false)).
                                    
            // department
            addField(new EntryField("data5", 
                                    R.string.department, 
                                    139265, 
                                    false)).
                                    
            // transitions
            addTransitionToSelf("data1").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/name", 
                    "data3", 
                    R.string.family_name)).
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note", 
                    "data1", 
                    R.string.note)).
                    
            addDefaultValues(defaultValues).
            setMaxItemsCount(2).
            build();
    }
    
    /**
     * Creates postal address entry kind
     * @return {@link EntryKind} postal address kind
     */
    private static EntryKind createPostalKind() {
        Bundle defaultValues = new Bundle();
        // The postal defaults add data2 = 2 to the mime type entry; as with organization, no
        // EntryType is registered to give that value a label.
        defaultValues.putInt("data2", 2);
        // Street, city, region and postal code are required, while country and country code use
        // the optional three-argument constructor. The self transition points at the street
        // column, and the limit of 2 caps postal bundles per filtered list.
        return new EntryKind.
            Builder("vnd.android.cursor.item/postal-address_v2", R.string.postal_address, R.array.postal_instances).
            
            addField(new EntryField(
                        "data4", 
                        R.string.street, 
                        139377, 
                        false)).
            addField(new EntryField(
                        "data7", 
                        R.string.city, 
                        139377, 
                        false)).
            addField(new EntryField(
                        "data8", 
                        R.string.region, 
                        139377, 
                        false)).
            addField(new EntryField(
                        "data9", 
                        R.string.postal_code, 
                        139377, 
                        false)).
            addField(new EntryField(
                        "data10", 
                        R.string.country, 
                        139377)).
            addField(new EntryField(
                        "data11", 
                        R.string.country_code, 
                        139377)).
            
            // transitions
            addTransitionToSelf("data4").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note", 
                    "data1", 
                    R.string.note)).
            
            addDefaultValues(defaultValues).
            setMaxItemsCount(2).
            
            build();
    }
    
    /**
     * Creates website entry kind
     * @return {@link EntryKind} website kind
     */
    private static EntryKind createWebsiteKind() {
        Bundle defaultValues = new Bundle();
        // Default 5 matches the work type listed first below.
        defaultValues.putInt("data2", 5);
        // The website kind reuses type column data2 with four types and no limit.
        return new EntryKind.
            Builder("vnd.android.cursor.item/website", R.string.website, "data2").
            
            // website
            addField(new EntryField(
                        "data1", 
                        R.string.website, 
                        131089, 
                        false)).
            
            // type
            addType(new EntryType(5, R.string.work)).
            addType(new EntryType(4, R.string.home)).
            addType(new EntryType(1, R.string.home_page)).
            addType(new EntryType(7, R.string.other)).
            
            // transitions
            addTransitionToSelf("data1").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note", 
                    "data1", 
                    R.string.note)).
            
            addDefaultValues(defaultValues).
            build();
    }
    
    /**
     * Creates note kind for itemless entry.
     */
    private static EntryKind createNoteKind() {
        // The note kind has no type column, no instance strings, no transitions and no limit. Its
        // only default value is the mime type added by the Builder, and its single note field is
        // required.
        return new EntryKind.Builder("vnd.android.cursor.item/note", R.string.note).
                    addField(new EntryField(
                                  "data1", 
                                  R.string.note, 
                                  147457, 
                                  false)).
                    build();
    }
    
    /**
     * Creates nickname entry kind
     * @return {@link EntryKind} nickname kind
     */
    private static EntryKind createNicknameKind() {
        // The nickname kind has the same shape as the note kind: one required field, defaults
        // holding only the mime type, and no limit.
        return new EntryKind.Builder("vnd.android.cursor.item/nickname", R.string.nickname).
            addField(new EntryField("data1", 
                                    R.string.nickname, 
                                    139265, 
                                    false)).
           build();
    }
    
    /**
     * Creates contact event entry kind
     * @return {@link EntryKind} contact event entry kind
     */
    private static EntryKind createEventKind() {
        Bundle defaultValues = new Bundle();
        // Default 1 selects anniversary, the first type listed below; birthday and other use 3 and
        // 2.
        defaultValues.putInt("data2", 1);
        return new EntryKind.
            Builder("vnd.android.cursor.item/contact_event", R.string.event, "data2").
            
            // Event date
            addField(new EntryField("data1", 
                                    R.string.event, 
                                    16, 
                                    false)).
                                    
            // Event type
            addType(new EntryType(1, R.string.anniversary)).
            addType(new EntryType(3, R.string.birthday)).
            addType(new EntryType(2, R.string.event_other)).
            
            // transitions
            addTransitionToSelf("data1").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note", 
                    "data1", 
                    R.string.note)).
                    
            addDefaultValues(defaultValues).
            build();
    }
    
    /**
     * Creates IM entry kind
     * @return {@link EntryKind} IM entry kind
     */
    private static EntryKind createIMKind() {
        Bundle defaultValues = new Bundle();
        // The IM kind keys its type on data5 rather than data2, so the default bundle and the
        // Builder's type column must both name data5. Default 3 matches the skype_label type.
        defaultValues.putInt("data5", 3);
        // Eleven protocol types are registered, each an EntryType with its own raw value. After
        // build, getTypeList returns them in this order as an unmodifiable list.
        return new EntryKind.
            Builder("vnd.android.cursor.item/im", R.string.im, "data5").
            
            // IM
            addField(new EntryField("data1", 
                                    R.string.im, 
                                    131073, 
                                    false)).
                                    
            // protocol
            addType(new EntryType(10002, R.string.twitter)).
            addType(new EntryType(10003, R.string.facebook)).
            addType(new EntryType(10004, R.string.hangouts)).
            addType(new EntryType(3, R.string.skype_label)).
            addType(new EntryType(5, R.string.gtalk)).
            addType(new EntryType(7, R.string.jabber)).
            addType(new EntryType(6, R.string.icq)).
            addType(new EntryType(1, R.string.msn)).
            addType(new EntryType(0, R.string.aiphonei)).
            addType(new EntryType(4, R.string.qq)).
            addType(new EntryType(2, R.string.yahoo)).
            
            // transitions
            addTransitionToSelf("data1").
            addTransition(
                new EntryTransition(
                    "vnd.android.cursor.item/note",
                    "data1",
                    R.string.note)).
            
            addDefaultValues(defaultValues).
            build();
    }
}
