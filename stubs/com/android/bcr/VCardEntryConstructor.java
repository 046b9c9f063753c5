// Stand-in for the app's vCard library (com.android.bcr), which is not published: the vCard work
// is handed on to ez-vcard. Written from the app's callers (VCardHelper) only.
package com.android.bcr;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns each ez-vcard {@link VCard} that the parser reads into a {@link VCardEntry} and hands it
 * to the handlers added with {@link #addEntryHandler}.
 */
public class VCardEntryConstructor {

    private final int mVCardType;
    private final List<VCardEntryHandler> mHandlers = new ArrayList<VCardEntryHandler>();

    /**
     * @param vcardType the caller's vCard type flags (VCardHelper passes 0xC2000001). They are
     *                  kept but change nothing: every version ez-vcard reads is accepted.
     */
    public VCardEntryConstructor(int vcardType) {
        mVCardType = vcardType;
    }

    public void addEntryHandler(VCardEntryHandler handler) {
        if (handler != null) {
            mHandlers.add(handler);
        }
    }

    int getVCardType() {
        return mVCardType;
    }

    void start() {
        for (VCardEntryHandler handler : mHandlers) {
            handler.onStart();
        }
    }

    /** Builds the entry; a failure to map the card is thrown before any handler sees it. */
    VCardEntry createEntry(VCard vcard) {
        return new VCardEntry(VCardMapper.parse(vcard));
    }

    void entryCreated(VCardEntry entry) {
        for (VCardEntryHandler handler : mHandlers) {
            handler.onEntryCreated(entry);
        }
    }

    void end() {
        for (VCardEntryHandler handler : mHandlers) {
            handler.onEnd();
        }
    }
}
