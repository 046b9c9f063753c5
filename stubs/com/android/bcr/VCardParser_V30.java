// Stand-in for the app's vCard library (com.android.bcr), which is not published: the vCard work
// is handed on to ez-vcard. Written from the app's callers (VCardHelper) only.
package com.android.bcr;

import ezvcard.VCardVersion;

/**
 * The parser VCardHelper uses. vCard 3.0 is assumed for a card without a VERSION line; cards
 * that name another version (2.1, 4.0) are read as that version.
 */
public class VCardParser_V30 extends VCardParser {

    public VCardParser_V30() {
        super();
    }

    @Override
    VCardVersion getDefaultVersion() {
        return VCardVersion.V3_0;
    }
}
