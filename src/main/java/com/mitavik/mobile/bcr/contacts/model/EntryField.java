package com.mitavik.mobile.bcr.contacts.model;

/**
 * Represents single contact field (column)
 * Contains information to input data to contact field 
 */
public final class EntryField extends BaseEntryItem {
    /**
     * Column names a data column such as data1 of the kind's row; inputType is stored unchanged.
     */
    private final String column;
    private final int inputType;
    private final boolean isOptional;
    private boolean isVisible;
    
    /**
     * 
     * @param column - column in content provider
     * @param labelResource - resource id for field label
     * @param inputType - input type of the field
     */
    EntryField(String column, int labelResource, int inputType) {
        // Fields created this way are optional and visible.
        this(column, labelResource, inputType, true);
    }
    
    /**
     * 
     * @param column column in content provider
     * @param labelResource resource id for field label
     * @param inputType input type of the field
     * @param isOptional True if field is optional
     */
    EntryField(String column, int labelResource, int inputType, boolean isOptional) {
        // Visible by default.
        this(column, labelResource, inputType, isOptional, true);
    }
    
    /**
     * 
     * @param column column in content provider
     * @param labelResource resource id for field label
     * @param inputType input type of the field
     * @param isOptional True if field is optional
     */
    EntryField(String column, int labelResource, int inputType, boolean isOptional, boolean isVisible) {
        // The label comes from BaseEntryItem; the remaining values are kept as given.
        super(labelResource);
        this.column = column;
        this.inputType = inputType;
        this.isOptional = isOptional;
        this.isVisible = isVisible;
    }
    
    public String getColumn() {
        return column;
    }
    
    /**
     * @return field input type
     */
    public int getInputType() {
        return inputType;
    }
    
    public boolean isVisible() {
        return isVisible;
    }
}
