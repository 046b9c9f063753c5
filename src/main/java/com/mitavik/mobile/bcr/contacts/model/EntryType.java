package com.mitavik.mobile.bcr.contacts.model;

/**
 * Describes the type of the contact field
 * The value of type is stored in the database
 */
public final class EntryType extends BaseEntryItem {
    /**
     * Value stored in the kind's type column, such as data2; the label is its display name.
     */
    private final int rawType;
    
    EntryType(int rawType, int labelResource) {
        super(labelResource);
        this.rawType = rawType;
    }
    
    /**
     * @return integer raw type
     */
    public int getRawType() {
        return rawType;
    }
}
