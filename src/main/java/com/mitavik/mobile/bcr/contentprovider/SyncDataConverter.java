/*
 * Copies rows of the Android contacts data table into existing BcrCardItem objects, and maps
 * contact type codes to label strings and back. convert walks a cursor, finds the card for each
 * row by its raw contact id, and hands the row to a converter chosen by the row's MIME type; that
 * converter reads columns at the cursor's current position. Phones, emails, websites and events
 * get their names from the ForSync label methods, which return the fixed marker strings of
 * TYPE_LABEL.IPHONE. The plain label methods return the localized strings of TYPE_LABEL.ANDROID
 * instead. The get...Type methods go the other way through TYPE_LABEL.has, which accepts a label
 * from either set without regard to case.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contentprovider.BcrCardItem.ContactDate;
import com.mitavik.mobile.bcr.contentprovider.BcrCardItem.ContactInstantMessage;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.ArrayUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Converts the contacts from standard android to internal card item format and
 * vice versa
 */
public class SyncDataConverter {

    /**
     * Fills cards that already exist and creates none, so the caller must put a card into the map
     * under each raw contact id string whose data it wants. Phones, emails, websites, addresses,
     * events and IMs are appended in cursor order. The name, the nickname and the primary
     * organization overwrite earlier values, and notes are joined. Example: rows phone A, email B
     * and phone C, all for id "7", leave phones = [A, C] and mails = [B] on the card stored under
     * "7".
     */
    public static void convert(Cursor cursor, Context context, Map<String, BcrCardItem> cardItemsMap)
            throws BcrDatabaseException {
        // A null map leaves nothing to fill, so the cursor is never read.
        if (cardItemsMap == null) {
            return;
        }
        // The cursor is moved to each index explicitly, so its starting position does not matter,
        // and every converter below reads the row that is current at that moment.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            // The id is read as a string because the map is keyed by the raw contact id in string
            // form; rows with no matching card are skipped without being converted.
            String id = cursor.getString(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
            BcrCardItem cardItem = cardItemsMap.get(id);
            if (cardItem == null) {
                continue;
            }

            // The data table reuses the same generic columns for every kind, so each branch must
            // read only the columns that belong to its MIME type.
            String mimeType = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
            if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                // addItemInArray returns a new array, so the result has to be stored back into the
                // field or the new phone is lost.
                cardItem.phones = addItemInArray(cardItem.phones, convertPhone(cursor, context));
            } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                cardItem.mails = addItemInArray(cardItem.mails, convertEmail(cursor, context));
            } else if (mimeType.equals(Website.CONTENT_ITEM_TYPE)) {
                cardItem.urls = addItemInArray(cardItem.urls, convertWebsite(cursor, context));
            } else if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                // Addresses, events and IMs grow by one element in the same way as addItemInArray,
                // written out inline because their element types are not NameValuePair.
                BcrCardItem.ContactAddress newAddress = convertPostalAddress(cursor, context);
                if (cardItem.addresses == null) {
                    cardItem.addresses = new BcrCardItem.ContactAddress[]{
                            newAddress
                    };
                } else {
                    int size = cardItem.addresses.length;
                    cardItem.addresses = ArrayUtils
                            .copyOf(cardItem.addresses, size + 1, BcrCardItem.ContactAddress[].class);
                    cardItem.addresses[size] = newAddress;
                }
            } else if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                // A name row overwrites every name field, so when a contact has several name rows
                // the last one in cursor order wins.
                convertName(cursor, context, cardItem);
            } else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
                // Only a row marked primary changes the card; other organization rows leave it as
                // it was.
                convertOrganization(cursor, context, cardItem);
            } else if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
                // Notes are joined rather than replaced, so several note rows for one contact all
                // survive.
                convertNote(cursor, context, cardItem);
            } else if (mimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
                // The nickname is overwritten, so the last nickname row in cursor order is the one
                // kept.
                convertNickname(cursor, context, cardItem);
            } else if (mimeType.equals(Event.CONTENT_ITEM_TYPE)) {
                // The event name comes from getEventLabelForSync, in the same way phones, emails
                // and websites get their names.
                ContactDate newDate = convertEvent(cursor, context);
                if (cardItem.dates == null) {
                    cardItem.dates = new BcrCardItem.ContactDate[]{
                            newDate
                    };
                } else {
                    int size = cardItem.dates.length;
                    cardItem.dates = ArrayUtils.copyOf(cardItem.dates, size + 1, BcrCardItem.ContactDate[].class);
                    cardItem.dates[size] = newDate;
                }
            } else if (mimeType.equals(Im.CONTENT_ITEM_TYPE)) {
                // The IM name is resolved from the protocol code, with the row's LABEL column used
                // only when the protocol has no case in getImLabel.
                ContactInstantMessage newIm = convertIm(cursor, context);
                if (cardItem.instantMessages == null) {
                    cardItem.instantMessages = new BcrCardItem.ContactInstantMessage[]{
                            newIm
                    };
                } else {
                    int size = cardItem.instantMessages.length;
                    cardItem.instantMessages = ArrayUtils
                            .copyOf(cardItem.instantMessages, size + 1, BcrCardItem.ContactInstantMessage[].class);
                    cardItem.instantMessages[size] = newIm;
                }
            } else {
                // A kind that is not recognized is logged as a warning and the row is skipped; the
                // exception is created only to carry the message into the log and is not thrown.
                Logger.w("SyncDataConverter", "", new IllegalArgumentException("Unknow mimeType: " + mimeType));
            }
        }
    }

    /**
     * Returns a new array one element longer with newItem last, and leaves the input array
     * untouched. Example: a 2-element array gives a 3-element copy with newItem at index 2, and
     * null gives a 1-element array.
     */
    private static BcrCardItem.NameValuePair[] addItemInArray(BcrCardItem.NameValuePair[] array, BcrCardItem.NameValuePair newItem) {
        BcrCardItem.NameValuePair[] newArray;
        if (array == null) {
            newArray = new BcrCardItem.NameValuePair[]{
                    newItem
            };
        } else {
            int size = array.length;
            newArray = ArrayUtils.copyOf(array, size + 1, BcrCardItem.NameValuePair[].class);
            newArray[size] = newItem;
        }
        return newArray;
    }

    /**
     * Maps a label from either TYPE_LABEL set back to a Phone type code, with 0 meaning empty or
     * not recognized; the first check that matches decides the result. Example: "_$!<WorkFAX>!$_"
     * or the localized fax_work string gives TYPE_FAX_WORK, while "_$!<Work>!$_" fails the fax and
     * pager checks and gives TYPE_WORK. Because has ignores case, "_$!<work>!$_" also gives
     * TYPE_WORK.
     */
    public static int getPhoneType(Context context, String label) {
        int result = 0;
        if (!TextUtils.isEmpty(label)) {
            if (TYPE_LABEL.hasFaxWork(context, label)) {
                result = Phone.TYPE_FAX_WORK;
            } else if (TYPE_LABEL.hasFaxHome(context, label)) {
                result = Phone.TYPE_FAX_HOME;
            } else if (TYPE_LABEL.hasPager(context, label)) {
                result = Phone.TYPE_PAGER;
            } else if (TYPE_LABEL.hasWork(context, label)) {
                result = Phone.TYPE_WORK;
            } else if (TYPE_LABEL.hasMobile(context, label)) {
                result = Phone.TYPE_MOBILE;
            } else if (TYPE_LABEL.hasHome(context, label)) {
                result = Phone.TYPE_HOME;
            } else if (TYPE_LABEL.hasMain(context, label)) {
                // application-specific "main" type
                result = 10001;
            } else if (TYPE_LABEL.hasOther(context, label)) {
                result = Phone.TYPE_OTHER;
            }
        }
        return result;
    }

    /**
     * Same scheme as getPhoneType, applied to Email codes: 0 for an empty or unmatched label, and
     * the application's 10001 code when the label equals a main label.
     */
    public static int getEmailType(Context context, String label) {
        int result = 0;
        if (!TextUtils.isEmpty(label)) {
            if (TYPE_LABEL.hasWork(context, label)) {
                result = Email.TYPE_WORK;
            } else if (TYPE_LABEL.hasMobile(context, label)) {
                result = Email.TYPE_MOBILE;
            } else if (TYPE_LABEL.hasHome(context, label)) {
                result = Email.TYPE_HOME;
            } else if (TYPE_LABEL.hasOther(context, label)) {
                result = Email.TYPE_OTHER;
            } else if (TYPE_LABEL.hasMain(context, label)) {
                // application-specific "main" type
                result = 10001;
            }
        }
        return result;
    }

    /**
     * Recognizes only work, home, home-page and other labels. Any other label gives 0, including
     * the blog, profile and main labels that getWebsiteLabelForSync can produce.
     */
    public static int getWebsiteType(Context context, String label) {
        int result = 0;
        if (!TextUtils.isEmpty(label)) {
            if (TYPE_LABEL.hasWork(context, label)) {
                result = Website.TYPE_WORK;
            } else if (TYPE_LABEL.hasHome(context, label)) {
                result = Website.TYPE_HOME;
            } else if (TYPE_LABEL.hasHomePage(context, label)) {
                result = Website.TYPE_HOMEPAGE;
            } else if (TYPE_LABEL.hasOther(context, label)) {
                result = Website.TYPE_OTHER;
            }
        }
        return result;
    }

    /**
     * Recognizes anniversary, birthday and other labels from either set and returns 0 for anything
     * else.
     */
    public static int getEventType(Context context, String label) {
        int result = 0;
        if (!TextUtils.isEmpty(label)) {
            if (TYPE_LABEL.hasAnniversary(context, label)) {
                result = Event.TYPE_ANNIVERSARY;
            } else if (TYPE_LABEL.hasBirthday(context, label)) {
                result = Event.TYPE_BIRTHDAY;
            } else if (TYPE_LABEL.hasOther(context, label)) {
                result = Event.TYPE_OTHER;
            }
        }
        return result;
    }

    /**
     * -1 marks no match here, unlike the 0 used by the other get...Type methods, because
     * Im.PROTOCOL_AIM is itself 0. A label matches only when it equals, ignoring case, the display
     * name getImLabel builds for a protocol. Every protocol tested has a case in getImLabel, so
     * the null passed as the custom name is never returned for these checks.
     */
    public static int getImType(Context context, String label) {
        int result = -1;
        if (!TextUtils.isEmpty(label)) {
            // Both sides are uppercased with the same default locale, so the comparison ignores
            // case.
            String uLabel = label.toUpperCase(Locale.getDefault());
            if (TextUtils.equals(uLabel, getImLabel(context, Im.PROTOCOL_AIM, null).toUpperCase(Locale.getDefault()))) {
                result = Im.PROTOCOL_AIM;
            } else if (TextUtils.equals(uLabel, getImLabel(context, 10002, null).toUpperCase(
                    Locale.getDefault()))) {
                // Twitter
                result = 10002;
            } else if (TextUtils.equals(uLabel, getImLabel(context, 10003, null).toUpperCase(
                    Locale.getDefault()))) {
                // Facebook
                result = 10003;
            } else if (TextUtils.equals(uLabel, getImLabel(context, 10004, null).toUpperCase(
                    Locale.getDefault()))) {
                // Hangouts
                result = 10004;
            } else if (TextUtils.equals(uLabel, getImLabel(context, Im.PROTOCOL_GOOGLE_TALK, null).toUpperCase(
                    Locale.getDefault()))) {
                result = Im.PROTOCOL_GOOGLE_TALK;
            } else if (TextUtils.equals(uLabel, getImLabel(context, Im.PROTOCOL_ICQ, null).toUpperCase(
                    Locale.getDefault()))) {
                result = Im.PROTOCOL_ICQ;
            } else if (TextUtils.equals(uLabel, getImLabel(context, Im.PROTOCOL_JABBER, null).toUpperCase(
                    Locale.getDefault()))) {
                result = Im.PROTOCOL_JABBER;
            } else if (TextUtils.equals(uLabel, getImLabel(context, Im.PROTOCOL_MSN, null).toUpperCase(
                    Locale.getDefault()))) {
                result = Im.PROTOCOL_MSN;
            } else if (TextUtils.equals(uLabel, getImLabel(context, Im.PROTOCOL_QQ, null).toUpperCase(
                    Locale.getDefault()))) {
                result = Im.PROTOCOL_QQ;
            } else if (TextUtils.equals(uLabel, getImLabel(context, Im.PROTOCOL_SKYPE, null).toUpperCase(
                    Locale.getDefault()))) {
                result = Im.PROTOCOL_SKYPE;
            } else if (TextUtils.equals(uLabel, getImLabel(context, Im.PROTOCOL_YAHOO, null).toUpperCase(
                    Locale.getDefault()))) {
                result = Im.PROTOCOL_YAHOO;
            }
        }
        return result;
    }

    /**
     * Resolves the display name of an IM protocol. The standard protocols listed use app string
     * resources, and 10002 to 10004 use TYPE_LABEL.ANDROID getters. Any other code returns
     * customProtocol unchanged, and that can be null.
     */
    private static String getImLabel(Context context, int protocol, String customProtocol) {
        String result = customProtocol;
        switch (protocol) {
            case Im.PROTOCOL_AIM:
                result = context.getString(R.string.aiphonei);
                break;
            case Im.PROTOCOL_MSN:
                result = context.getString(R.string.msn);
                break;
            case Im.PROTOCOL_QQ:
                result = context.getString(R.string.qq);
                break;
            case Im.PROTOCOL_SKYPE:
                result = context.getString(R.string.skype_label);
                break;
            case Im.PROTOCOL_ICQ:
                result = context.getString(R.string.icq);
                break;
            case Im.PROTOCOL_JABBER:
                result = context.getString(R.string.jabber);
                break;
            case Im.PROTOCOL_GOOGLE_TALK:
                result = context.getString(R.string.gtalk);
                break;
            case Im.PROTOCOL_YAHOO:
                result = context.getString(R.string.yahoo);
                break;
            case 10003:
                result = TYPE_LABEL.ANDROID.getFacebook(context);
                break;
            case 10002:
                result = TYPE_LABEL.ANDROID.getTwitter(context);
                break;
            case 10004:
                result = TYPE_LABEL.ANDROID.getHangouts(context);
                break;
        }
        return result;
    }

    /**
     * Returns the localized display label for a phone type. Types without a case, such as a custom
     * type, return the caller's label unchanged, so a user-defined label is kept.
     */
    public static String getPhoneLabel(Context context, int type, String label) {
        String result = label;
        switch (type) {
            case Phone.TYPE_HOME:
                result = TYPE_LABEL.ANDROID.getHome(context);
                break;
            case Phone.TYPE_MOBILE:
                result = TYPE_LABEL.ANDROID.getMobile(context);
                break;
            case Phone.TYPE_WORK:
                result = TYPE_LABEL.ANDROID.getWork(context);
                break;
            case Phone.TYPE_FAX_WORK:
                result = TYPE_LABEL.ANDROID.getFaxWork(context);
                break;
            case Phone.TYPE_FAX_HOME:
                result = TYPE_LABEL.ANDROID.getFaxHome(context);
                break;
            case Phone.TYPE_PAGER:
                result = TYPE_LABEL.ANDROID.getPager(context);
                break;
            case Phone.TYPE_OTHER:
                result = TYPE_LABEL.ANDROID.getOther(context);
                break;
            case 10001:
                result = TYPE_LABEL.ANDROID.getMain(context);
                break;
        }
        return result;
    }

    /**
     * Returns the localized website label for home page, home, other and work. Every other type,
     * including TYPE_BLOG, TYPE_PROFILE and 10001, falls back to the given label.
     */
    public static String getWebsiteLabel(Context context, int type, String label) {
        String result = label;
        switch (type) {
            case Website.TYPE_HOMEPAGE:
                result = TYPE_LABEL.ANDROID.getHomePage(context);
                break;
            case Website.TYPE_HOME:
                result = TYPE_LABEL.ANDROID.getHome(context);
                break;
            case Website.TYPE_OTHER:
                result = TYPE_LABEL.ANDROID.getOther(context);
                break;
            case Website.TYPE_WORK:
                result = TYPE_LABEL.ANDROID.getWork(context);
                break;
        }
        return result;
    }

    /**
     * Returns the localized email label, with 10001 mapped to the ANDROID main string and unlisted
     * types falling back to the given label.
     */
    public static String getEmailLabel(Context context, int type, String label) {
        String result = label;
        switch (type) {
            case Email.TYPE_HOME:
                result = TYPE_LABEL.ANDROID.getHome(context);
                break;
            case Email.TYPE_MOBILE:
                result = TYPE_LABEL.ANDROID.getMobile(context);
                break;
            case Email.TYPE_WORK:
                result = TYPE_LABEL.ANDROID.getWork(context);
                break;
            case Email.TYPE_OTHER:
                result = TYPE_LABEL.ANDROID.getOther(context);
                break;
            case 10001:
                result = TYPE_LABEL.ANDROID.getMain(context);
                break;
        }
        return result;
    }

    /**
     * Sync counterpart of getPhoneLabel: it covers the same type codes but returns IPHONE marker
     * strings, for example TYPE_FAX_WORK gives "_$!<WorkFAX>!$_". convertPhone stores these names,
     * and getPhoneType maps them back to the same codes.
     */
    public static String getPhoneLabelForSync(Context context, int type, String label) {
        String result = label;
        switch (type) {
            case Phone.TYPE_HOME:
                result = TYPE_LABEL.IPHONE.getHome(context);
                break;
            case Phone.TYPE_MOBILE:
                result = TYPE_LABEL.IPHONE.getMobile(context);
                break;
            case Phone.TYPE_WORK:
                result = TYPE_LABEL.IPHONE.getWork(context);
                break;
            case Phone.TYPE_FAX_WORK:
                result = TYPE_LABEL.IPHONE.getFaxWork(context);
                break;
            case Phone.TYPE_FAX_HOME:
                result = TYPE_LABEL.IPHONE.getFaxHome(context);
                break;
            case Phone.TYPE_PAGER:
                result = TYPE_LABEL.IPHONE.getPager(context);
                break;
            case Phone.TYPE_OTHER:
                result = TYPE_LABEL.IPHONE.getOther(context);
                break;
            case 10001:
                result = TYPE_LABEL.IPHONE.getMain(context);
                break;
        }
        return result;
    }

    /**
     * Covers more types than getWebsiteLabel. TYPE_BLOG and TYPE_PROFILE return the shared
     * resource strings, because IPHONE does not override getBlog or getProfile, and 10001 returns
     * the IPHONE main marker.
     */
    public static String getWebsiteLabelForSync(Context context, int type, String label) {
        String result = label;
        switch (type) {
            case Website.TYPE_HOMEPAGE:
                result = TYPE_LABEL.IPHONE.getHomePage(context);
                break;
            case Website.TYPE_BLOG:
                result = TYPE_LABEL.IPHONE.getBlog(context);
                break;
            case Website.TYPE_PROFILE:
                result = TYPE_LABEL.IPHONE.getProfile(context);
                break;
            case Website.TYPE_HOME:
                result = TYPE_LABEL.IPHONE.getHome(context);
                break;
            case Website.TYPE_OTHER:
                result = TYPE_LABEL.IPHONE.getOther(context);
                break;
            case Website.TYPE_WORK:
                result = TYPE_LABEL.IPHONE.getWork(context);
                break;
            case 10001:
                result = TYPE_LABEL.IPHONE.getMain(context);
                break;
        }
        return result;
    }

    /**
     * Returns the IPHONE marker for the mobile, home, work, other and 10001 email types, and the
     * given label for any other type.
     */
    public static String getEmailLabelForSync(Context context, int type, String label) {
        String result = label;
        switch (type) {
            case Email.TYPE_MOBILE:
                result = TYPE_LABEL.IPHONE.getMobile(context);
                break;
            case Email.TYPE_HOME:
                result = TYPE_LABEL.IPHONE.getHome(context);
                break;
            case Email.TYPE_WORK:
                result = TYPE_LABEL.IPHONE.getWork(context);
                break;
            case Email.TYPE_OTHER:
                result = TYPE_LABEL.IPHONE.getOther(context);
                break;
            case 10001:
                result = TYPE_LABEL.IPHONE.getMain(context);
                break;
        }
        return result;
    }

    /**
     * Maps event types to IPHONE labels; any other type, such as a custom one, keeps the row's own
     * LABEL.
     */
    private static String getEventLabelForSync(Context context, int type, String label) {
        String result = label;
        switch (type) {
            case Event.TYPE_ANNIVERSARY:
                result = TYPE_LABEL.IPHONE.getAnniversary(context);
                break;
            case Event.TYPE_BIRTHDAY:
                result = TYPE_LABEL.IPHONE.getBirthday(context);
                break;
            case Event.TYPE_OTHER:
                result = TYPE_LABEL.IPHONE.getOther(context);
                break;
        }
        return result;
    }

    /**
     * TYPE and LABEL are read together because LABEL is used only when the type has no case in
     * getPhoneLabelForSync.
     */
    private static BcrCardItem.NameValuePair convertPhone(Cursor cursor, Context context) {
        BcrCardItem.NameValuePair phone = new BcrCardItem.NameValuePair();
        int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
        String label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
        phone.name = getPhoneLabelForSync(context, type, label);
        phone.value = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        return phone;
    }

    /**
     * Same pattern as convertPhone, with the address taken from Email.DATA.
     */
    private static BcrCardItem.NameValuePair convertEmail(Cursor cursor, Context context) {
        BcrCardItem.NameValuePair email = new BcrCardItem.NameValuePair();
        int type = cursor.getInt(cursor.getColumnIndex(Email.TYPE));
        String label = cursor.getString(cursor.getColumnIndex(Email.LABEL));
        email.name = getEmailLabelForSync(context, type, label);
        email.value = cursor.getString(cursor.getColumnIndex(Email.DATA));
        return email;
    }

    /**
     * Same pattern as convertPhone, with the value taken from the URL column.
     */
    private static BcrCardItem.NameValuePair convertWebsite(Cursor cursor, Context context) {
        BcrCardItem.NameValuePair website = new BcrCardItem.NameValuePair();
        int type = cursor.getInt(cursor.getColumnIndex(Website.TYPE));
        String label = cursor.getString(cursor.getColumnIndex(Website.LABEL));
        website.name = getWebsiteLabelForSync(context, type, label);
        website.value = cursor.getString(cursor.getColumnIndex(Website.URL));
        return website;
    }

    /**
     * Builds one address from the structured postal columns of the current row.
     */
    private static BcrCardItem.ContactAddress convertPostalAddress(Cursor cursor, Context context) {
        BcrCardItem.ContactAddress adr = new BcrCardItem.ContactAddress();
        // Every address gets the IPHONE work label, because the row's own type column is never
        // read.
        adr.name = TYPE_LABEL.IPHONE.getWork(context);
        adr.zipCode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
        adr.country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
        adr.state = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
        adr.city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
        adr.street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
        // Reads the raw "data11" column by name, and a non-empty value is written to the debug
        // log.
        adr.countryCode = cursor.getString(cursor.getColumnIndex("data11"));
        if (!TextUtils.isEmpty(adr.countryCode)) {
            Logger.d("COUNTRY_CODE", "load " + adr.countryCode);
        }
        return adr;
    }

    private static void convertOrganization(Cursor cursor, Context context, BcrCardItem cardItem) {
        // Only a row whose IS_PRIMARY equals 1 sets the three organization fields. If several rows
        // are primary, the last in cursor order wins; if none is, the card keeps its earlier
        // values.
        final boolean isPrimary = cursor.getInt(cursor.getColumnIndex(Organization.IS_PRIMARY)) == 1;
        if (isPrimary) {
            cardItem.organization = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
            cardItem.jobTitle = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
            cardItem.department = cursor.getString(cursor.getColumnIndex(Organization.DEPARTMENT));
        }
    }

    /**
     * All five name parts are assigned, including nulls for empty columns, so a later name row
     * replaces an earlier one completely rather than merging with it.
     */
    private static void convertName(Cursor cursor, Context context, BcrCardItem cardItem) {
        cardItem.suffix = cursor.getString(cursor.getColumnIndex(StructuredName.SUFFIX));
        cardItem.prefix = cursor.getString(cursor.getColumnIndex(StructuredName.PREFIX));
        cardItem.firstName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
        cardItem.middleName = cursor.getString(cursor.getColumnIndex(StructuredName.MIDDLE_NAME));
        cardItem.lastName = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
    }

    /**
     * Joins several note rows with a blank line: an existing "a" and a row "b" become "a", two
     * line separators, then "b". An existing note that is empty or null is replaced instead.
     */
    private static void convertNote(Cursor cursor, Context context, BcrCardItem cardItem) {
        String note = cursor.getString(cursor.getColumnIndex(Note.NOTE));
        if (!TextUtils.isEmpty(cardItem.note)) {
            String separator = System.getProperty("line.separator");
            cardItem.note += separator + separator + note;
        } else {
            cardItem.note = note;
        }
    }

    /**
     * Overwrites the nickname, so only the last nickname row for a contact remains.
     */
    private static void convertNickname(Cursor cursor, Context context, BcrCardItem cardItem) {
        cardItem.nickname = cursor.getString(cursor.getColumnIndex(Nickname.DATA));
    }

    /**
     * The event date is stored exactly as the DATA string; its name comes from
     * getEventLabelForSync.
     */
    private static ContactDate convertEvent(Cursor cursor, Context context) {
        ContactDate date = new ContactDate();
        int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
        String label = cursor.getString(cursor.getColumnIndex(Event.LABEL));
        date.name = getEventLabelForSync(context, type, label);
        date.value = cursor.getString(cursor.getColumnIndex(Event.DATA));
        return date;
    }

    /**
     * The protocol code picks the name through getImLabel, and only a protocol without a case
     * there falls back to the row's LABEL.
     */
    private static ContactInstantMessage convertIm(Cursor cursor, Context context) {
        ContactInstantMessage im = new ContactInstantMessage();
        int protocol = cursor.getInt(cursor.getColumnIndex(Im.PROTOCOL));
        String customProtocol = cursor.getString(cursor.getColumnIndex(Im.LABEL));
        im.name = getImLabel(context, protocol, customProtocol);
        // service is given the same resolved name, so both fields always hold the same string
        // after conversion.
        im.service = im.name;
        im.value = cursor.getString(cursor.getColumnIndex(Im.DATA));
        return im;
    }

    /**
     * Two label sets share one interface: ANDROID returns localized resource strings for display,
     * and IPHONE returns fixed marker strings that are stored on cards during sync. Both constants
     * must implement the abstract getters. getProfile, getBlog, getMain, getTwitter, getFacebook
     * and getHangouts have shared defaults, and IPHONE overrides only getMain among them. The
     * static has... helpers accept a label from either set.
     */
    public enum TYPE_LABEL {
        ANDROID {
            @Override
            String getHomePage(Context context) {
                return context.getString(R.string.home_page);
            }

            @Override
            String getWork(Context context) {
                return context.getString(R.string.work);
            }

            @Override
            String getMobile(Context context) {
                return context.getString(R.string.mobile);
            }

            @Override
            String getHome(Context context) {
                return context.getString(R.string.home);
            }

            @Override
            String getFaxWork(Context context) {
                return context.getString(R.string.fax_work);
            }

            @Override
            String getFaxHome(Context context) {
                return context.getString(R.string.fax_home);
            }

            @Override
            String getPager(Context context) {
                return context.getString(R.string.pager);
            }

            @Override
            String getOther(Context context) {
                return context.getString(R.string.other);
            }

            @Override
            String getAnniversary(Context context) {
                return context.getString(R.string.anniversary);
            }

            @Override
            String getBirthday(Context context) {
                return context.getString(R.string.birthday);
            }
        },
        /**
         * Fixed, unlocalized strings, so they compare the same under every device locale.
         */
        IPHONE {
            @Override
            String getHomePage(Context context) {
                return "_$!<HomePage>!$_";
            }

            @Override
            String getWork(Context context) {
                return "_$!<Work>!$_";
            }

            @Override
            String getMobile(Context context) {
                return "_$!<Mobile>!$_";
            }

            @Override
            String getHome(Context context) {
                return "_$!<Home>!$_";
            }

            @Override
            String getMain(Context context) {
                return "_$!<Main>!$_";
            }

            @Override
            String getFaxWork(Context context) {
                return "_$!<WorkFAX>!$_";
            }

            @Override
            String getFaxHome(Context context) {
                return "_$!<HomeFAX>!$_";
            }

            @Override
            String getPager(Context context) {
                return "_$!<Pager>!$_";
            }

            @Override
            String getOther(Context context) {
                return "_$!<Other>!$_";
            }

            @Override
            String getAnniversary(Context context) {
                return "_$!<Anniversary>!$_";
            }

            @Override
            String getBirthday(Context context) {
                // Unlike the other IPHONE labels, this one is not in marker form; hasBirthday
                // accepts a label equal to it or to the localized birthday string.
                return "17";
            }
        };

        abstract String getHomePage(Context context);

        String getProfile(Context context) {
            return context.getString(R.string.profile);
        }

        String getBlog(Context context) {
            return context.getString(R.string.blog);
        }

        abstract String getWork(Context context);

        abstract String getMobile(Context context);

        abstract String getHome(Context context);

        /**
         * Shared default: ANDROID uses this resource string, and IPHONE replaces it with its main
         * marker.
         */
        String getMain(Context context) {
            return context.getString(R.string.main);
        }

        String getTwitter(Context context) {
            return context.getString(R.string.twitter);
        }

        String getFacebook(Context context) {
            return context.getString(R.string.facebook);
        }

        String getHangouts(Context context) {
            return context.getString(R.string.hangouts);
        }

        abstract String getFaxWork(Context context);

        abstract String getFaxHome(Context context);

        abstract String getPager(Context context);

        abstract String getOther(Context context);

        abstract String getAnniversary(Context context);

        abstract String getBirthday(Context context);

        /**
         * Each has... helper fetches the same kind of label from both constants and is true when
         * the label equals either one.
         */
        static boolean hasHomePage(Context context, String label) {
            return has(label, IPHONE.getHomePage(context), ANDROID.getHomePage(context));
        }

        static boolean hasMain(Context context, String label) {
            return has(label, IPHONE.getMain(context), ANDROID.getMain(context));
        }

        static boolean hasWork(Context context, String label) {
            return has(label, IPHONE.getWork(context), ANDROID.getWork(context));
        }

        static boolean hasMobile(Context context, String label) {
            return has(label, IPHONE.getMobile(context), ANDROID.getMobile(context));
        }

        static boolean hasHome(Context context, String label) {
            return has(label, IPHONE.getHome(context), ANDROID.getHome(context));
        }

        static boolean hasFaxHome(Context context, String label) {
            return has(label, IPHONE.getFaxHome(context), ANDROID.getFaxHome(context));
        }

        static boolean hasFaxWork(Context context, String label) {
            return has(label, IPHONE.getFaxWork(context), ANDROID.getFaxWork(context));
        }

        static boolean hasPager(Context context, String label) {
            return has(label, IPHONE.getPager(context), ANDROID.getPager(context));
        }

        static boolean hasOther(Context context, String label) {
            return has(label, IPHONE.getOther(context), ANDROID.getOther(context));
        }

        static boolean hasAnniversary(Context context, String label) {
            return has(label, IPHONE.getAnniversary(context), ANDROID.getAnniversary(context));
        }

        static boolean hasBirthday(Context context, String label) {
            return has(label, IPHONE.getBirthday(context), ANDROID.getBirthday(context));
        }

        /**
         * Tests equality ignoring case, not containment: "WORK" matches a "Work" resource string,
         * but "work phone" matches nothing. An empty or null label is always false.
         */
        static boolean has(String label, String iPhoneLabel, String androidLabel) {
            boolean result = false;
            if (!TextUtils.isEmpty(label)) {
                // All three strings are uppercased with the same default locale, so only their
                // case-folded forms are compared.
                String uLabel = label.toUpperCase(Locale.getDefault());
                String uiPhoneLabel = iPhoneLabel.toUpperCase(Locale.getDefault());
                String uAndroidLabel = androidLabel.toUpperCase(Locale.getDefault());
                if (TextUtils.equals(uLabel, uiPhoneLabel) || TextUtils.equals(uLabel, uAndroidLabel)) {
                    result = true;
                }
            }
            return result;
        }
    }
}
