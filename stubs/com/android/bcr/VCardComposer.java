// Stand-in for the app's vCard library (com.android.bcr), which is not published: the vCard work
// is handed on to ez-vcard. Written from the app's callers (VCardHelper) only.
package com.android.bcr;

import android.content.ContentValues;
import android.os.Bundle;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

/**
 * Writes contacts as vCard 3.0 (through ez-vcard) and the app's CATEGORY/LOCATION blocks to a
 * Writer that the caller owns: it is flushed after each call, never closed. Several composers may
 * write one after another to the same Writer.
 */
public class VCardComposer {

    private final Writer mWriter;
    private final int mVCardType;

    /**
     * @param vcardType the caller's vCard type flags (VCardHelper passes 0xC2000001). They are
     *                  kept but change nothing: the output is always vCard 3.0.
     */
    public VCardComposer(Writer writer, int vcardType) {
        if (writer == null) {
            throw new NullPointerException("writer");
        }
        mWriter = writer;
        mVCardType = vcardType;
    }

    int getVCardType() {
        return mVCardType;
    }

    /**
     * Writes one vCard. See VCardMapper for the properties used.
     *
     * @param data         the contact's data rows (DatabaseManager.getContactData)
     * @param photo        the card image, or null
     * @param preview      a small copy of the image, or null; with both, PHOTO holds the preview
     *                     and X-BCR-IMAGE the full image
     * @param group        the group name, or null (X-BCR-GROUP)
     * @param creatingDate the creation date, RFC 3339, or null (X-BCR-CREATED)
     * @param lat          latitude (GEO; 0,0 means none and writes nothing)
     * @param lon          longitude
     * @param salesForce   the Salesforce data, or null (X-BCR-SALESFORCE)
     * @param geoLocation  the place name / geo group, or null (X-BCR-PLACE)
     */
    public void buildVCard(List<Bundle> data, byte[] photo, byte[] preview, String group,
                           String creatingDate, double lat, double lon, byte[] salesForce,
                           String geoLocation) throws IOException {
        VCardMapper.write(VCardMapper.compose(BundleRows.fromBundles(data), photo, preview, group,
                creatingDate, lat, lon, salesForce, geoLocation), mWriter);
    }

    /**
     * Writes one BEGIN:CATEGORY block (NAME, INDEX) per group, sorted by id, and one
     * BEGIN:LOCATION block per location (NAME, INDEX, COUNTRY-CODE, STATE-CODE, CITY, LATITUDE,
     * LONGITUDE), as VCardHelper reads them back.
     *
     * @param groups    group id to group title
     * @param locations one ContentValues per location, keyed CITY, COUNTRY-CODE, INDEX, NAME,
     *                  STATE-CODE, LATITUDE, LONGITUDE
     */
    public void buildVCardBcrExtension(Map<String, String> groups, List<ContentValues> locations)
            throws IOException {
        mWriter.write(VCardMapper.extensionText(groups, BundleRows.fromContentValues(locations)));
        mWriter.flush();
    }
}
