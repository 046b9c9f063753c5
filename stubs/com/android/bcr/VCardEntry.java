// Stand-in for the app's vCard library (com.android.bcr), which is not published: the vCard work
// is handed on to ez-vcard. Written from the app's callers (VCardHelper) only.
package com.android.bcr;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact read from a vCard: its Android data rows and the app's own card data.
 */
public class VCardEntry {

    /** The card's location (the GEO property). */
    public static class LocationData {
        private final double mLat;
        private final double mLon;

        LocationData(double lat, double lon) {
            mLat = lat;
            mLon = lon;
        }

        public double getLat() {
            return mLat;
        }

        public double getLon() {
            return mLon;
        }
    }

    private final VCardMapper.Card mCard;

    VCardEntry(VCardMapper.Card card) {
        mCard = card;
    }

    /**
     * The Android data rows, one Bundle each, in the form VCardComposer.buildVCard takes and
     * ContactSaver stores: "mimetype", "is_primary" (boolean), type columns as ints, text columns
     * as CharSequence (with the field's rectangle as an Annotation when the card carried one).
     * Rows come grouped by kind: name, organizations, phones, e-mails, websites, postal
     * addresses, notes, nicknames, events, IMs. A new list of new Bundles on every call.
     */
    public List<Bundle> constructBundle() {
        return BundleRows.toBundles(mCard.rows);
    }

    /** The card image (X-BCR-IMAGE, else the first embedded PHOTO), or null. */
    public byte[] getImageData() {
        return mCard.image;
    }

    /** The creation date as written (RFC 3339 from VCardHelper), or null. */
    public String getCreatingDate() {
        return mCard.creatingDate;
    }

    /** The group name (X-BCR-GROUP, else the first CATEGORIES value), or null. */
    public String getGroupName() {
        return mCard.groupName;
    }

    /** The place name / geo group (X-BCR-PLACE), or null. */
    public String getPlacename() {
        return mCard.placeName;
    }

    /** The Salesforce data as text (X-BCR-SALESFORCE), or null. */
    public String getSalesForce() {
        return mCard.salesForce;
    }

    /** The location (GEO), or null when the card has none. */
    public LocationData getLocation() {
        if (mCard.latitude == null || mCard.longitude == null) {
            return null;
        }
        return new LocationData(mCard.latitude, mCard.longitude);
    }

    /** The rows as read, for checks without Android. */
    List<VCardMapper.Row> getRows() {
        return new ArrayList<VCardMapper.Row>(mCard.rows);
    }
}
