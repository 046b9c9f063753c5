/*
 * Names a target field by mime type and column, with a label resolved through the base class.
 */
package com.mitavik.mobile.bcr.contacts.model;

public class EntryTransition extends BaseEntryItem {
    private final String mimeType;
    private final String column;
    
    EntryTransition(String mimeType, String column, int labelResource) {
        super(labelResource);
        this.mimeType = mimeType;
        this.column = column;
    }
}
