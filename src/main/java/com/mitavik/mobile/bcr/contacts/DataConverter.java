/*
 * Converts contact data between database rows, per-row Bundles and outgoing message text.
 * convertData reads each cursor row into a Bundle tagged with its MIMETYPE, and attaches any
 * stored rectangle string for a field as an Annotation span on that field's text.
 * bundleToRectangleList and bundleToContentValues turn such Bundles back into rectangle pairs and
 * ContentValues. getContactData renders a Bundle list as an HTML fragment for email or as plain
 * text for SMS, with one section per kind of data. The remaining public helpers filter Bundles by
 * MIMETYPE and pull out names, typed values, notes and addresses; all methods are static and keep
 * no state between calls.
 */
package com.mitavik.mobile.bcr.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.contentprovider.SyncDataConverter;
import com.mitavik.mobile.bcr.enums.SendMethod;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataConverter {
    /**
     * Builds the message in a fixed section order: name, organization, phones, emails, websites,
     * postal addresses, then the source line. Each section helper already joins its own entries
     * with the line separator, and this method joins the sections with a divider chosen by
     * sendMethod. Any SendMethod other than EMAIL or SMS throws IllegalStateException, first
     * inside the section helpers.
     */
    public static String getContactData(Context context, List<Bundle> dataList, SendMethod sendMethod) {
        String name = getNameData(dataList, sendMethod);
        String organization = getOrganizationData(dataList, sendMethod);
        String phones = getPhoneData(context, dataList, sendMethod);
        String emails = getEmailData(context, dataList, sendMethod);
        String websites = getWebsiteData(context, dataList, sendMethod);
        String postalAdress = getPostalAdressData(dataList, sendMethod);

        String divider;
        String source;
        switch (sendMethod) {
            case EMAIL: {
                // EMAIL output is HTML, so sections are separated by a break tag rather than a
                // newline, and a final div links to the product site using three string resources.
                divider = "</br>";
                source = String.format("<div>%s <a href=\"%s\">%s</a></div>"
                        , context.getString(R.string.send_source)
                        , context.getString(R.string.product_site)
                        , context.getString(R.string.product));
                break;
            }

            case SMS: {
                divider = System.getProperty("line.separator");
                // SMS messages get no source line; null is passed to joinStrings in its place.
                source = null;
                break;
            }

            default:
                throw new IllegalStateException("Unknown SendMethod: " + sendMethod);
        }

        return StringUtils.joinStrings(divider, name, organization, phones, emails, websites, postalAdress, source);
    }

    /**
     * Only the first StructuredName bundle counts; later ones are ignored. The name always ends
     * with a line separator, so in EMAIL mode the separator sits inside the div. Example: given
     * "Anna", middle "Marie", family "Lee" give "Anna Marie Lee" plus a separator. With no name
     * bundle the result is a bare line separator, never null.
     */
    private static String getNameData(List<Bundle> dataList, SendMethod sendMethod) {
        for (Bundle bundle : dataList) {
            // equals is called on the stored MIMETYPE, so every bundle in dataList must hold one;
            // a bundle without it throws NullPointerException here and in each section helper
            // below.
            if (!bundle.getString(ContactsContract.Data.MIMETYPE).equals(
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                continue;
            }

            String firstName = getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            String middleName = getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
            String lastName = getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
            String name = StringUtils.joinStrings(" ", firstName, middleName, lastName) +
                    System.getProperty("line.separator");
            switch (sendMethod) {
                case EMAIL: {
                    name = String.format("<div>%s</div>", name);
                    break;
                }

                case SMS: {
                    break;
                }

                default:
                    throw new IllegalStateException("Unknown SendMethod: " + sendMethod);
            }

            return name;
        }

        return System.getProperty("line.separator");
    }

    /**
     * Produces one entry per phone bundle, in list order, joined with the line separator; in EMAIL
     * mode each entry is wrapped in its own div.
     */
    private static String getPhoneData(Context context, List<Bundle> dataList, SendMethod sendMethod) {
        ArrayList<String> listPhoneData = new ArrayList<String>();
        for (Bundle bundle : dataList) {
            if (!bundle.getString(ContactsContract.Data.MIMETYPE).equals(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                continue;
            }

            String phoneNumber = getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.Phone.NUMBER);
            int type = bundle.getInt(ContactsContract.CommonDataKinds.Phone.TYPE);
            String customPhoneType = bundle.getString(ContactsContract.CommonDataKinds.Phone.LABEL);

            // SyncDataConverter turns the integer type plus the custom label into display text; a
            // null result drops the prefix. Example: a resolved type "Work" and number "555 0100"
            // give "Work: 555 0100", and for EMAIL "<div>Work: 555 0100</div>".
            String phoneType = SyncDataConverter.getPhoneLabel(context, type, customPhoneType);
            String phoneData = (phoneType == null ? "" : phoneType + ": ") + phoneNumber;
            switch (sendMethod) {
                case EMAIL: {
                    listPhoneData.add(String.format("<div>%s</div>", phoneData));
                    break;
                }

                case SMS: {
                    listPhoneData.add(phoneData);
                    break;
                }

                default:
                    throw new IllegalStateException("Unknown SendMethod: " + sendMethod);
            }

        }

        return StringUtils.joinStrings(System.getProperty("line.separator")
                , listPhoneData.toArray(new String[0]));
    }

    /**
     * Each address is flattened by getFullAddress into one comma-separated line. Unlike
     * getAddresses, empty addresses are not skipped here, so one becomes an empty entry or an
     * empty div.
     */
    private static String getPostalAdressData(List<Bundle> dataList, SendMethod sendMethod) {
        ArrayList<String> listPostalData = new ArrayList<String>();
        for (Bundle bundle : dataList) {
            if (!bundle.getString(ContactsContract.Data.MIMETYPE).equals(
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                continue;
            }

            String sendData = getFullAddress(bundle);
            switch (sendMethod) {
                case EMAIL: {
                    listPostalData.add(String.format("<div>%s</div>", sendData));
                    break;
                }

                case SMS: {
                    listPostalData.add(sendData);
                    break;
                }

                default:
                    throw new IllegalStateException("Unknown SendMethod: " + sendMethod);
            }
        }

        return StringUtils.joinStrings(System.getProperty("line.separator")
                , listPostalData.toArray(new String[0]));
    }

    /**
     * Company and title are joined by one space, so "Acme" and "Engineer" become "Acme Engineer".
     * DEPARTMENT, though stored by convertOrganization, is not shown.
     */
    private static String getOrganizationData(List<Bundle> dataList, SendMethod sendMethod) {
        ArrayList<String> listOrganization = new ArrayList<String>();
        for (Bundle bundle : dataList) {
            if (!bundle.getString(ContactsContract.Data.MIMETYPE).equals(
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                continue;
            }

            String companyName = getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.Organization.COMPANY);
            String title = getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.Organization.TITLE);
            String organization = StringUtils.joinStrings(" ", companyName, title);
            switch (sendMethod) {
                case EMAIL: {
                    listOrganization.add(String.format("<div>%s</div>", organization));
                    break;
                }

                case SMS: {
                    listOrganization.add(organization);
                    break;
                }

                default:
                    throw new IllegalStateException("Unknown SendMethod: " + sendMethod);
            }
        }

        return StringUtils.joinStrings(System.getProperty("line.separator")
                , listOrganization.toArray(new String[0]));
    }

    /**
     * In EMAIL mode the address becomes a mailto link whose visible text is the address itself,
     * after the optional type prefix; SMS gets the plain prefix and address.
     */
    private static String getEmailData(Context context, List<Bundle> dataList, SendMethod sendMethod) {
        ArrayList<String> emailsData = new ArrayList<String>();
        for (Bundle bundle : dataList) {
            if (!bundle.getString(ContactsContract.Data.MIMETYPE).equals(
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                continue;
            }

            String email = getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.Email.ADDRESS);
            int type = bundle.getInt(ContactsContract.CommonDataKinds.Email.TYPE);
            String customEmailType = bundle.getString(ContactsContract.CommonDataKinds.Email.LABEL);
            String emailType = SyncDataConverter.getEmailLabel(context, type, customEmailType);
            String emailTypeLabel = emailType == null ? "" : emailType + ": ";
            switch (sendMethod) {
                case EMAIL: {
                    // The format adds its own space after the prefix, so a non-empty label such as
                    // "Home: " is followed by two spaces before the link.
                    emailsData.add(String.format("<div>%s <a href=\"mailto:%s\">%s</a></div>"
                            , emailTypeLabel, email, email));
                    break;
                }

                case SMS: {
                    emailsData.add(emailTypeLabel + email);
                    break;
                }

                default:
                    throw new IllegalStateException("Unknown SendMethod: " + sendMethod);
            }
        }

        return StringUtils.joinStrings(System.getProperty("line.separator")
                , emailsData.toArray(new String[0]));
    }

    /**
     * In EMAIL mode the entry is a bare link with the URL as both target and text; the resolved
     * type label is used only in SMS mode, as a prefix.
     */
    private static String getWebsiteData(Context context, List<Bundle> dataList, SendMethod sendMethod) {
        ArrayList<String> websitesData = new ArrayList<String>();
        for (Bundle bundle : dataList) {
            if (!bundle.getString(ContactsContract.Data.MIMETYPE).equals(
                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                continue;
            }

            String url = getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.Website.URL);
            int type = bundle.getInt(ContactsContract.CommonDataKinds.Website.TYPE);
            String customWebsiteType = bundle.getString(ContactsContract.CommonDataKinds.Website.LABEL);
            String websiteType = SyncDataConverter.getWebsiteLabel(context, type, customWebsiteType);
            String websiteTypeLabel = websiteType == null ? "" : websiteType + ": ";
            switch (sendMethod) {
                case EMAIL: {
                    // The first placeholder is filled with an empty string, so the div opens
                    // directly with the link.
                    websitesData.add(String.format("<div>%s<a href=\"%s\">%s</a></div>"
                            , "", url, url));
                    break;
                }

                case SMS: {
                    websitesData.add(websiteTypeLabel + url);
                    break;
                }

                default:
                    throw new IllegalStateException("Unknown SendMethod: " + sendMethod);
            }
        }

        return StringUtils.joinStrings(System.getProperty("line.separator")
                , websitesData.toArray(new String[0]));
    }

    /**
     * Values written by getAndPutString are SpannableStrings; toString drops their Annotation
     * spans and yields plain text. A missing key gives null, not an empty string.
     */
    private static String getCharSequenceAsString(Bundle bundle, String key) {
        CharSequence dataAsChar = bundle.getCharSequence(key);
        return dataAsChar == null ? null : dataAsChar.toString();
    }

    /**
     * Reads every row by absolute position and appends zero or one Bundle per row through the
     * matching convert method, so output order follows cursor order. A null cursor yields an empty
     * list. Nickname, note, event and IM rows are converted only when isSync is true; otherwise
     * they fall to the final branch along with any unlisted MIME type.
     */
    public static ArrayList<Bundle> convertData(Cursor cursor, boolean isSync) throws BcrDatabaseException {
        ArrayList<Bundle> dataList = new ArrayList<Bundle>();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // moveToPosition is called for each index, so the cursor's starting position does
                // not matter, and it is left on its last row.
                cursor.moveToPosition(i);
                String dataId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
                // The rectangle map is keyed by column name and looked up by getAndPutString for
                // each string column. The lookup runs for every row, including rows that are then
                // only logged.
                Map<String, String> rects = DatabaseManager.getInstance().getRectangles(dataId);
                String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    convertPhone(cursor, rects, dataList);
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    convertEmail(cursor, rects, dataList);
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                    convertWebsite(cursor, rects, dataList);
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                    convertPostalAddress(cursor, rects, dataList);
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    convertName(cursor, rects, dataList);
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                    convertOrganization(cursor, rects, dataList);
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE) && isSync) {
                    convertNickname(cursor, rects, dataList);
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE) && isSync) {
                    convertNote(cursor, rects, dataList);
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE) && isSync) {
                    convertEvent(cursor, rects, dataList);
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE) && isSync) {
                    convertIm(cursor, rects, dataList);
                } else {
                    // Unhandled rows add no Bundle; the exception is handed to the logger, not
                    // thrown, so conversion continues with the next row.
                    Logger.w("DataConverter", "", new IllegalArgumentException("Unknow mimeType: " + mimeType));
                }
            }
        }

        return dataList;
    }

    /**
     * Each convert method puts MIMETYPE first so the filters and getContactData can tell Bundles
     * apart, then copies columns under their contract column names; string columns carry any
     * rectangle as a span.
     */
    private static void convertPhone(Cursor cursor, Map<String, String> rects, List<Bundle> dataList) {
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        getAndPutBoolean(bundle, cursor, ContactsContract.Data.IS_PRIMARY);
        getAndPutInteger(bundle, cursor, ContactsContract.CommonDataKinds.Phone.TYPE);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Phone.LABEL, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Phone.NUMBER, rects);
        dataList.add(bundle);
    }

    private static void convertEmail(Cursor cursor, Map<String, String> rects, List<Bundle> dataList) {
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        getAndPutBoolean(bundle, cursor, ContactsContract.Data.IS_PRIMARY);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Email.ADDRESS, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Email.LABEL, rects);
        getAndPutInteger(bundle, cursor, ContactsContract.CommonDataKinds.Email.TYPE);
        dataList.add(bundle);
    }

    private static void convertWebsite(Cursor cursor, Map<String, String> rects, List<Bundle> dataList) {
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
        getAndPutBoolean(bundle, cursor, ContactsContract.Data.IS_PRIMARY);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Website.URL, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Website.LABEL, rects);
        getAndPutInteger(bundle, cursor, ContactsContract.CommonDataKinds.Website.TYPE);
        dataList.add(bundle);
    }

    /**
     * Unlike the other converters, this one can drop the row entirely; see the size check below.
     */
    private static void convertPostalAddress(Cursor cursor, Map<String, String> rects, List<Bundle> dataList) {
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        getAndPutBoolean(bundle, cursor, ContactsContract.Data.IS_PRIMARY);
        getAndPutInteger(bundle, cursor, ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.StructuredPostal.REGION, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.StructuredPostal.CITY, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.StructuredPostal.STREET, rects);
        getAndPutString(bundle, cursor, ContactsContract.Data.DATA11, rects);
        // MIMETYPE, IS_PRIMARY and TYPE are put for every row, because the integer helpers always
        // write, so a size of 3 means every string column was SQL NULL. Example: a row with only
        // CITY set gives four entries and is kept; a row with no string values gives three and is
        // skipped.
        if (bundle.size() > 3) {
            dataList.add(bundle);
        }
    }

    private static void convertName(Cursor cursor, Map<String, String> rects, List<Bundle> dataList) {
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        getAndPutBoolean(bundle, cursor, ContactsContract.Data.IS_PRIMARY);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.StructuredName.PREFIX, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.StructuredName.SUFFIX, rects);
        dataList.add(bundle);
    }

    private static void convertOrganization(Cursor cursor, Map<String, String> rects, List<Bundle> dataList) {
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        getAndPutBoolean(bundle, cursor, ContactsContract.Data.IS_PRIMARY);
        getAndPutInteger(bundle, cursor, ContactsContract.CommonDataKinds.Organization.TYPE);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Organization.COMPANY, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Organization.TITLE, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Organization.DEPARTMENT, rects);
        dataList.add(bundle);
    }

    /**
     * The sync-only kinds, note, event, IM and nickname, store no IS_PRIMARY entry, unlike the
     * kinds above.
     */
    private static void convertNote(Cursor cursor, Map<String, String> rects, List<Bundle> dataList) {
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Note.NOTE, rects);
        dataList.add(bundle);
    }

    private static void convertEvent(Cursor cursor, Map<String, String> rects, List<Bundle> dataList) {
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
        // START_DATE is read here and passed to the String overload of getAndPutString, which
        // applies the same null check and rectangle span as the Cursor overload.
        String start_date = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
        getAndPutString(bundle, start_date, ContactsContract.CommonDataKinds.Event.START_DATE, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Event.LABEL, rects);
        getAndPutInteger(bundle, cursor, ContactsContract.CommonDataKinds.Event.TYPE);
        dataList.add(bundle);
    }

    private static void convertIm(Cursor cursor, Map<String, String> rects, List<Bundle> dataList) {
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
        getAndPutInteger(bundle, cursor, ContactsContract.CommonDataKinds.Im.PROTOCOL);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Im.LABEL, rects);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Im.DATA, rects);
        dataList.add(bundle);
    }

    private static void convertNickname(Cursor cursor, Map<String, String> rects, List<Bundle> dataList) {
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
        getAndPutString(bundle, cursor, ContactsContract.CommonDataKinds.Nickname.DATA, rects);
        dataList.add(bundle);
    }

    /**
     * cursor.getInt returns a primitive that is boxed into columnData, so the null check never
     * fails and the key is written for every call.
     */
    private static void getAndPutInteger(Bundle bundle, Cursor cursor, String columnName) {
        Integer columnData = cursor.getInt(cursor.getColumnIndex(columnName));
        if (columnData != null) {
            bundle.putInt(columnName, columnData);
        }
    }

    /**
     * Any non-zero column value is stored as true and 0 as false. As in getAndPutInteger, the
     * boxed value is never null, so the key is always written.
     */
    private static void getAndPutBoolean(Bundle bundle, Cursor cursor, String columnName) {
        Integer columnData = cursor.getInt(cursor.getColumnIndex(columnName));
        if (columnData != null) {
            bundle.putBoolean(columnName, columnData != 0);
        }
    }

    /**
     * SQL NULL leaves the key absent. Otherwise the text is stored as a SpannableString, and when
     * rects has a value for this column name, an Annotation keyed by the Rect class name, with
     * that raw rectangle string as its value, spans the whole text. bundleToRectangleList reads
     * these annotations back.
     */
    private static void getAndPutString(Bundle bundle, Cursor cursor, String columnName, Map<String, String> rects) {
        String columnData = cursor.getString(cursor.getColumnIndex(columnName));
        if (columnData != null) {
            SpannableString textWithRects = new SpannableString(columnData);
            String rectForData = rects.get(columnName);
            if (rectForData != null) {
                Annotation span = new Annotation(Rect.class.getName(), rectForData);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either end outside the
                // span.
                textWithRects.setSpan(span, 0, textWithRects.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            bundle.putCharSequence(columnName, textWithRects);
        }
    }

    /**
     * Same steps as the Cursor overload, but the value has already been read by the caller.
     */
    private static void getAndPutString(Bundle bundle, String columnData, String columnName, Map<String, String> rects) {
        if (columnData != null) {
            SpannableString textWithRects = new SpannableString(columnData);
            String rectForData = rects.get(columnName);
            if (rectForData != null) {
                Annotation span = new Annotation(Rect.class.getName(), rectForData);
                textWithRects.setSpan(span, 0, textWithRects.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            bundle.putCharSequence(columnName, textWithRects);
        }
    }

    /**
     * Returns the bundles whose MIMETYPE equals mimetype, in input order; no match gives an empty
     * list, not null. Each bundle must carry a MIMETYPE string.
     */
    public static final ArrayList<Bundle> filterBundles(List<Bundle> values, String mimetype) {
        ArrayList<Bundle> filterValues = new ArrayList<Bundle>();
        for (Bundle value : values) {
            if (value.getString(ContactsContract.Data.MIMETYPE).equals(mimetype)) {
                filterValues.add(value);
            }
        }

        return filterValues;
    }

    public static List<TypeData> getPhones(List<Bundle> phoneBundles) {
        return getTypeData(phoneBundles, ContactsContract.CommonDataKinds.Phone.TYPE
                , ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.NUMBER);
    }

    public static List<TypeData> getEmails(List<Bundle> bundles) {
        return getTypeData(bundles, ContactsContract.CommonDataKinds.Email.TYPE
                , ContactsContract.CommonDataKinds.Email.LABEL, ContactsContract.CommonDataKinds.Email.ADDRESS);
    }

    /**
     * For each bundle, the type comes from getInt, which gives 0 when the key is absent. The
     * custom label is optional, but the value key is required: a bundle without it throws
     * NullPointerException on toString. Output order matches input order.
     */
    private static List<TypeData> getTypeData(List<Bundle> phoneBundles, String typeKey, String labelKey, String valueKey) {
        List<TypeData> data = new ArrayList<TypeData>();
        for (Bundle bundle : phoneBundles) {
            Integer type = bundle.getInt(typeKey);
            CharSequence label = bundle.getCharSequence(labelKey);
            String customLabel = label == null ? null : label.toString();
            String value = bundle.getCharSequence(valueKey).toString();
            data.add(new TypeData(type, customLabel, value));
        }

        return data;
    }

    public static List<TypeData> getWebsites(List<Bundle> bundles) {
        return getTypeData(bundles, ContactsContract.CommonDataKinds.Website.TYPE
                , ContactsContract.CommonDataKinds.Website.LABEL, ContactsContract.CommonDataKinds.Website.URL);
    }

    public static String[] getNotes(List<Bundle> bundles) {
        return getData(bundles, ContactsContract.CommonDataKinds.Note.NOTE);
    }

    /**
     * A missing value becomes an empty string, so the array has exactly one element per bundle and
     * its positions line up with the input list.
     */
    private static String[] getData(List<Bundle> bundles, String key) {
        ArrayList<String> notes = new ArrayList<String>();
        for (Bundle bundle : bundles) {
            CharSequence note = bundle.getCharSequence(key);
            if (note == null) {
                note = "";
            }

            notes.add(note.toString());
        }

        return notes.toArray(new String[notes.size()]);
    }

    /**
     * Bundles whose flattened address is empty are skipped, so the result can be shorter than the
     * input and its indexes need not match the input's.
     */
    public static String[] getAddresses(List<Bundle> bundles) {
        ArrayList<String> adresses = new ArrayList<String>();
        for (Bundle bundle : bundles) {
            String adress = getFullAddress(bundle);
            if (!TextUtils.isEmpty(adress)) {
                adresses.add(getFullAddress(bundle));
            }
        }

        return adresses.toArray(new String[adresses.size()]);
    }

    /**
     * Parts are joined with a comma and a space: street or PO box, neighborhood, city, region with
     * postcode, country. With every part present, "Street 1", "District", "City", "Region",
     * "12345" and "Country" give "Street 1, District, City, Region 12345, Country". A null join
     * result becomes an empty string, so callers never get null. Bundles built by
     * convertPostalAddress hold no NEIGHBORHOOD or POBOX, so those parts are null for them.
     */
    public static String getFullAddress(Bundle bundle) {
        String adress = StringUtils.joinStrings(", ", getStreet(bundle)
                , getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD)
                , getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.StructuredPostal.CITY)
                , getState(bundle)
                , getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
        if (adress == null) {
            adress = "";
        }
        return adress;
    }

    /**
     * The PO box is used only when STREET is null or empty.
     */
    private static final String getStreet(Bundle bundle) {
        String adress = getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.StructuredPostal.STREET);
        if (TextUtils.isEmpty(adress)) {
            adress = getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.StructuredPostal.POBOX);
        }

        return adress;
    }

    /**
     * Region and postcode share one part, separated by a space, so no comma falls between them.
     */
    private static String getState(Bundle bundle) {
        return StringUtils.joinStrings(" ", getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.StructuredPostal.REGION)
                , getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
    }

    /**
     * Keeps only bundles with a non-empty given or family name. Bundles are not filtered by
     * MIMETYPE here; bundles of other kinds hold neither key and so are skipped.
     */
    public static ArrayList<Pair<String, String>> getNames(List<Bundle> dataList) {
        ArrayList<Pair<String, String>> names = new ArrayList<Pair<String, String>>();
        for (Bundle bundle : dataList) {
            Pair<String, String> name = getName(bundle);
            if (TextUtils.isEmpty(name.first) && TextUtils.isEmpty(name.second)) {
                continue;
            }

            names.add(name);
        }

        return names;
    }

    /**
     * first is the given name and second the family name; a null bundle gives a pair of nulls
     * rather than throwing. Middle name, prefix and suffix are not included.
     */
    public static Pair<String, String> getName(Bundle bundle) {
        Pair<String, String> name;
        if (bundle == null) {
            name = new Pair<String, String>(null, null);
        } else {
            String firstName = getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            String lastName = getCharSequenceAsString(bundle, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
            name = new Pair<String, String>(firstName, lastName);
        }

        return name;
    }

    /**
     * Reverses the span set by getAndPutString: for each Spanned value, every Annotation keyed by
     * the Rect class name yields a pair of the bundle key, which is the column name, and the raw
     * rectangle string. Plain strings and non-text values add nothing, and order follows
     * bundle.keySet() iteration.
     */
    public static List<Pair<String, String>> bundleToRectangleList(Bundle bundle) {
        List<Pair<String, String>> rects = new ArrayList<Pair<String, String>>();
        for (String key : bundle.keySet()) {
            Object object = bundle.get(key);
            if (object instanceof Spanned) {
                CharSequence oneChar = (CharSequence) object;
                Spanned spanned = (Spanned) object;
                Annotation[] annotations = spanned.getSpans(0, oneChar.length(), Annotation.class);
                for (Annotation annotation : annotations) {
                    if (annotation.getKey().equals(Rect.class.getName())) {
                        rects.add(new Pair<String, String>(key, annotation.getValue()));
                    }
                }
            }
        }

        return rects;
    }

    /**
     * Copies every key as a column, including MIMETYPE as an ordinary string. Text values are
     * trimmed, and blank ones become null, so a field holding only whitespace writes NULL rather
     * than an empty string. Spans are lost because only toString is stored. Integer values go in
     * unchanged; Boolean.TRUE becomes 1 and any other Boolean 0.
     */
    public static ContentValues bundleToContentValues(Bundle bundle) {
        ContentValues values = new ContentValues(bundle.size());
        for (String key : bundle.keySet()) {
            Object oneObject = bundle.get(key);
            // A null value is logged and left out of the result.
            if (oneObject == null) {
                Logger.w("DataConverter", "null object in bundle");
            } else if (oneObject instanceof CharSequence) {
                String trimedObject = oneObject.toString().trim();
                if (trimedObject.length() <= 0) {
                    trimedObject = null;
                }

                values.put(key, trimedObject);
            } else if (oneObject instanceof Integer) {
                values.put(key, (Integer) oneObject);
            } else if (oneObject instanceof Boolean) {
                values.put(key, oneObject == Boolean.TRUE ? 1 : 0);
            } else {
                // Any other value type, for example a Long, throws IllegalArgumentException, so no
                // ContentValues is returned for that bundle.
                throw new IllegalArgumentException("Invalid value type: " + oneObject.getClass().getSimpleName());
            }
        }

        return values;
    }
}
