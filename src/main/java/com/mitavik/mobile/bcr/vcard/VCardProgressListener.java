package com.mitavik.mobile.bcr.vcard;

/**
 * Receives progress from export and import.
 */
public interface VCardProgressListener {

    /**
     * 
     * @param current current value
     * @param max maximal value
     */
    public void onProgressChanged(int current, int max);
    
    /**
     * Called with the id of each contact saved during import.
     */
    public void onContactSaved(String contactId); 

}
