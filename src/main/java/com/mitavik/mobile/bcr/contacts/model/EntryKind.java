package com.mitavik.mobile.bcr.contacts.model;

import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the kind of contact entry
 * Contains information of label and mime type of the contact entry
 * Also contains list of fields and types 
 */
public final class EntryKind extends BaseEntryItem {
    /**
     * After Builder.build the type, field and transition lists are unmodifiable views.
     */
    final String mimeType;
    final String typeColumn;
    List<EntryType> typeList = new ArrayList<EntryType>();
    List<EntryField> fieldList = new ArrayList<EntryField>();
    List<EntryTransition> transitionList = new ArrayList<EntryTransition>();
    /**
     * 0 means the kind has no named instances.
     */
    int instanceStringsId;
    /**
     * -1 means unlimited; BundleFilter skips the limit check for it.
     */
    int maxItemsCount = -1;
    /**
     * Always holds the kind's mimetype under the mimetype key, put there by the Builder.
     */
    final Bundle defaultValues = new Bundle();
    
    /**
     * Constructor
     * @param mimeType mime type
     * @param labelResource resource id for the label
     * @param typeColumn column in content provider for type
     */
    EntryKind(String mimeType, int labelResource, String typeColumn, int instanceStringsId) {
        super(labelResource);
        this.mimeType = mimeType;
        this.typeColumn = typeColumn;
        this.instanceStringsId = instanceStringsId;
    }
    
    /**
     * @return mime type
     */
    public String getMimeType() {
        return mimeType;
    }
    
    /**
     * @return name of the column that stores type information in cp
     */
    public String getTypeColumn() {
        return typeColumn;
    }

    public boolean hasNamedInstances() {
        return instanceStringsId != 0;
    }

    public String[] getInstanceStrings(Context context) {
        // Returns null when instanceStringsId is 0. Throws Resources.NotFoundException if the id
        // is not a string-array resource.
        return hasNamedInstances() ? context.getResources().getStringArray(instanceStringsId) : null;
    }

    /**
     * @return list of types
     */
    public List<EntryType> getTypeList() {
        return typeList;
    }
    
    /**
     * @return list of fields
     */
    public List<EntryField> getFieldList() {
        return fieldList;
    }
    
    /**
     * @return list of transitions
     */
    public List<EntryTransition> getTransitionList() {
        return transitionList;
    }

    /**
     * Limit of fields of this kind in one contact
     * @return count limit
     */
    public int getMaxItemsCount() {
        return maxItemsCount;
    }
    
    /**
     * @return Bundle with default data for this kind
     */
    public Bundle getDefaultValues() {
        // Returns a copy, so callers can add or change keys without altering the shared defaults.
        // Bundle.clone is shallow, so the values themselves are shared.
        Bundle copyDefaultValues = (Bundle)defaultValues.clone();
        return copyDefaultValues;
    }

    /**
     * Builds {@link EntryKind}
     */
    static final class Builder {
        private EntryKind kind;

        public Builder(String mimeType, int labelResource) {
            this(mimeType, labelResource, null, 0);
        }

        /**
         * Constructor
         * @param mimeType mime type
         * @param labelResource resource id for the label
         */
        public Builder(String mimeType, int labelResource, String typeColumn) {
            this(mimeType, labelResource, typeColumn, 0);
        }

        /**
         * Constructor
         * @param mimeType mime type
         * @param labelResource resource id for the label
         */
        public Builder(String mimeType, int labelResource, int instanceStringsId) {
            this(mimeType, labelResource, null, instanceStringsId);
        }

        /**
         * Constructor
         * @param mimeType mime type
         * @param labelResource resource id for the label
         * @param typeColumn column in content provider for type
         * @param instanceStringsId resource id for instanceStrings
         */
        public Builder(String mimeType, int labelResource, String typeColumn, int instanceStringsId) {
            kind = new EntryKind(mimeType, labelResource, typeColumn, instanceStringsId);
            // The mimetype is put first so every default bundle carries it. A later
            // addDefaultValues with the same key would overwrite it.
            kind.defaultValues.putString(StructuredName.MIMETYPE, mimeType);
        }

        /**
         * Adds single type to type list
         * @param type
         * @return {@link Builder} to collect other data
         */
        public Builder addType(EntryType type) {
            // Only kinds built with a type column can have types.
            if(kind.typeColumn == null) {
                throw new IllegalStateException("Type column is null");
            }
            kind.typeList.add(type);
            return this;
        }
        
        /**
         * Adds single field to field list
         * @param field
         * @return {@link Builder} to collect other data
         */
        public Builder addField(EntryField field) {
            kind.fieldList.add(field);
            return this;
        }
        
        /**
         * Adds transition to itself
         * @param column column in CP that is a field this transition points to
         * @return {@link Builder} to collect other data
         */
        public Builder addTransitionToSelf(String column) {
            kind.transitionList.add(new EntryTransition(kind.mimeType, column, kind.labelResource));
            return this;
        }
        
        /**
         * Adds transition
         * @param transition transition to add
         * @return {@link Builder} to collect other data
         */
        public Builder addTransition(EntryTransition transition) {
            kind.transitionList.add(transition);
            return this;
        }

        public Builder addDefaultValues(Bundle values) {
            // Later values replace earlier ones with the same key.
            kind.defaultValues.putAll(values);
            return this;
        }
        
        public Builder setMaxItemsCount(int maxItemsCounts) {
            kind.maxItemsCount = maxItemsCounts;
            return this;
        }

        /**
         * Builds contact kind entry
         * @return an {EntryKind} entry type information
         */
        public EntryKind build() {
            // Wrapping here makes the lists returned by the getters read-only.
            kind.typeList = Collections.unmodifiableList(kind.typeList);
            kind.fieldList = Collections.unmodifiableList(kind.fieldList);
            kind.transitionList = Collections.unmodifiableList(kind.transitionList);

            EntryKind result = kind;
            // Any further call on this Builder, build included, throws NullPointerException.
            kind = null; // we shouldn't build second object!
            return result;
        }
    }
}
