// Stand-in for the app's vCard library (com.android.bcr), which is not published: the vCard work
// is handed on to ez-vcard. Written from the app's callers (VCardHelper) only.
package com.android.bcr;

/**
 * Receives the entries a {@link VCardParser} reads, through a {@link VCardEntryConstructor}.
 * All three calls come on the thread that runs {@link VCardParser#parse}.
 */
public interface VCardEntryHandler {

    /** Called once before the first entry. */
    void onStart();

    /** Called for each vCard read, in file order. */
    void onEntryCreated(VCardEntry entry);

    /** Called once after the last entry (also when parsing was cancelled). */
    void onEnd();
}
