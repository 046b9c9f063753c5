// Stand-in for the app's vCard library (com.android.bcr), which is not published: the vCard work
// is handed on to ez-vcard. Written from the app's callers (VCardHelper, ContactSaver,
// DataConverter) only.
package com.android.bcr;

import com.github.mangstadt.vinnie.io.VObjectPropertyValues;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.text.VCardWriter;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.VCardParameters;
import ezvcard.property.Address;
import ezvcard.property.Categories;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Geo;
import ezvcard.property.Impp;
import ezvcard.property.Nickname;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.RawProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;
import ezvcard.property.VCardProperty;
import ezvcard.util.TelUri;
import ezvcard.util.org.apache.commons.codec.binary.Base64;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The mapping between Android ContactsContract data rows (mimetype + data1..data15 keys, the
 * form ContactSaver and DataConverter use) and ez-vcard's {@link VCard}, plus the text of the
 * CATEGORY/LOCATION extension blocks. Plain Java: the android.os.Bundle side lives in
 * {@link BundleRows}, so this part can be checked on a plain JVM.
 *
 * <p>Layout of a written card (vCard 3.0):
 * <ul>
 * <li>name row: N (family;given;middle;prefix;suffix), FN (display name, or a composed name, or
 * the company, e-mail or phone when there is no name), X-PHONETIC-FIRST-NAME / -MIDDLE-NAME /
 * -LAST-NAME;</li>
 * <li>organization rows: ORG (company;department) and TITLE, tied by the property group ORG1,
 * ORG2, ...;</li>
 * <li>TEL, EMAIL, URL, ADR with TYPE parameters, NOTE, NICKNAME;</li>
 * <li>events: BDAY (first birthday), X-ANNIVERSARY, X-BCR-EVENT (others);</li>
 * <li>IM: X-AIM, X-MSN, X-YAHOO, X-SKYPE-USERNAME, X-QQ, X-GOOGLE-TALK, X-ICQ, X-JABBER,
 * X-NETMEETING, X-TWITTER, X-FACEBOOK, else X-BCR-IM;</li>
 * <li>PHOTO (the preview when there is one, else the photo), X-BCR-IMAGE (the full photo when a
 * preview took PHOTO);</li>
 * <li>card data: X-BCR-GROUP (group name), X-BCR-CREATED (creation date, RFC 3339 text as
 * given), GEO (latitude;longitude, written only when not 0,0), X-BCR-PLACE (place name / geo
 * group), X-BCR-SALESFORCE (Salesforce data as UTF-8 text; base64 with ENCODING=b when the
 * bytes are not UTF-8).</li>
 * </ul>
 * Whatever of a row the standard properties do not carry travels in parameters on the row's
 * property: TYPE=PREF for is_primary, X-BCR-&lt;KEY&gt; (e.g. X-BCR-DATA3 for a label,
 * X-BCR-DATA11 for the postal country code, X-BCR-DATA2 for a type the TYPE parameters do not
 * give back), X-BCR-RECT-&lt;KEY&gt; for the recognition rectangle of a field.
 */
final class VCardMapper {

    static final String MIMETYPE = "mimetype";
    static final String IS_PRIMARY = "is_primary";

    static final String MIME_NAME = "vnd.android.cursor.item/name";
    static final String MIME_ORGANIZATION = "vnd.android.cursor.item/organization";
    static final String MIME_PHONE = "vnd.android.cursor.item/phone_v2";
    static final String MIME_EMAIL = "vnd.android.cursor.item/email_v2";
    static final String MIME_WEBSITE = "vnd.android.cursor.item/website";
    static final String MIME_POSTAL = "vnd.android.cursor.item/postal-address_v2";
    static final String MIME_NOTE = "vnd.android.cursor.item/note";
    static final String MIME_NICKNAME = "vnd.android.cursor.item/nickname";
    static final String MIME_EVENT = "vnd.android.cursor.item/contact_event";
    static final String MIME_IM = "vnd.android.cursor.item/im";

    static final String X_GROUP = "X-BCR-GROUP";
    static final String X_CREATED = "X-BCR-CREATED";
    static final String X_PLACE = "X-BCR-PLACE";
    static final String X_SALESFORCE = "X-BCR-SALESFORCE";
    static final String X_IMAGE = "X-BCR-IMAGE";
    static final String X_EVENT = "X-BCR-EVENT";
    static final String X_IM = "X-BCR-IM";
    static final String X_ANNIVERSARY = "X-ANNIVERSARY";
    static final String BDAY = "BDAY";
    static final String ANNIVERSARY = "ANNIVERSARY";
    static final String GEO = "GEO";
    static final String X_PHONETIC_FIRST = "X-PHONETIC-FIRST-NAME";
    static final String X_PHONETIC_MIDDLE = "X-PHONETIC-MIDDLE-NAME";
    static final String X_PHONETIC_LAST = "X-PHONETIC-LAST-NAME";

    /** Parameter prefix for row keys that no standard property part carries. */
    static final String PARAM_PREFIX = "X-BCR-";
    /** Parameter prefix for the recognition rectangle of one row key. */
    static final String PARAM_RECT_PREFIX = "X-BCR-RECT-";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    // Android event types (ContactsContract.CommonDataKinds.Event)
    private static final int EVENT_ANNIVERSARY = 1;
    private static final int EVENT_OTHER = 2;
    private static final int EVENT_BIRTHDAY = 3;
    // Android IM protocols (ContactsContract.CommonDataKinds.Im), plus the app's own 10002..10004
    private static final int IM_CUSTOM = -1;

    /** Kinds whose rows always carry is_primary (DataConverter puts it for these). */
    private static final Set<String> PRIMARY_KINDS = set(MIME_NAME, MIME_ORGANIZATION,
            MIME_PHONE, MIME_EMAIL, MIME_WEBSITE, MIME_POSTAL);

    private static final Map<String, Set<String>> INT_KEYS = new LinkedHashMap<String, Set<String>>();

    static {
        INT_KEYS.put(MIME_PHONE, set("data2"));
        INT_KEYS.put(MIME_EMAIL, set("data2"));
        INT_KEYS.put(MIME_WEBSITE, set("data2"));
        INT_KEYS.put(MIME_POSTAL, set("data2"));
        INT_KEYS.put(MIME_ORGANIZATION, set("data2"));
        INT_KEYS.put(MIME_EVENT, set("data2"));
        INT_KEYS.put(MIME_NICKNAME, set("data2"));
        INT_KEYS.put(MIME_IM, set("data2", "data5"));
    }

    private static final TypeMap PHONE_TYPES = new TypeMap(3)
            .add(5, types("home", "fax"), types("home", "fax"))
            .add(4, types("work", "fax"), types("work", "fax"))
            .add(4, types("fax"), null)
            .add(18, types("work", "pager"), types("work", "pager"))
            .add(6, types("pager"), types("pager"))
            .add(17, types("work", "cell"), types("work", "cell"))
            .add(2, types("cell"), types("cell", "voice"))
            .add(9, types("car"), types("car"))
            .add(11, types("isdn"), types("isdn"))
            .add(20, types("msg"), types("msg"))
            .add(10001, types("main"), types("main"))
            .add(1, types("home"), types("home", "voice"))
            .add(3, types("work"), types("work", "voice"))
            .add(7, types("voice"), types("voice"));

    private static final TypeMap EMAIL_TYPES = new TypeMap(2)
            .add(1, types("home"), types("home"))
            .add(2, types("work"), types("work"))
            .add(4, types("cell"), types("cell"))
            .add(10001, types("main"), types("main"));

    private static final TypeMap WEBSITE_TYPES = new TypeMap(5)
            .add(4, types("home"), types("home"))
            .add(5, types("work"), types("work"));

    private static final TypeMap POSTAL_TYPES = new TypeMap(2)
            .add(1, types("home"), types("home"))
            .add(2, types("work"), types("work"));

    /** IM protocol to property name; the first name of a protocol is the one written. */
    private static final Object[][] IM_NAMES = {
            {0, "X-AIM"},
            {1, "X-MSN"},
            {2, "X-YAHOO"},
            {3, "X-SKYPE-USERNAME"},
            {3, "X-SKYPE"},
            {4, "X-QQ"},
            {5, "X-GOOGLE-TALK"},
            {5, "X-GTALK"},
            {6, "X-ICQ"},
            {7, "X-JABBER"},
            {8, "X-NETMEETING"},
            {10002, "X-TWITTER"},
            {10003, "X-FACEBOOK"},
    };

    private VCardMapper() {
    }

    // ---------------------------------------------------------------------------------------
    // Rows

    /** One Android data row: the values by key (String, Integer or Boolean) and the rectangles. */
    static final class Row {
        final Map<String, Object> values = new LinkedHashMap<String, Object>();
        final Map<String, String> rects = new LinkedHashMap<String, String>();

        Row() {
        }

        Row(String mimeType) {
            values.put(MIMETYPE, mimeType);
        }

        String mimeType() {
            Object value = values.get(MIMETYPE);
            return value == null ? null : value.toString();
        }

        /** The text of a key, or null when it is missing or empty. */
        String text(String key) {
            Object value = values.get(key);
            if (value == null) {
                return null;
            }
            String text = value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : value.toString();
            return text.length() == 0 ? null : text;
        }

        Integer integer(String key) {
            Object value = values.get(key);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1 : 0;
            }
            if (value != null) {
                try {
                    return Integer.valueOf(value.toString().trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }

        boolean primary() {
            Object value = values.get(IS_PRIMARY);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            if (value != null) {
                String text = value.toString().trim();
                return text.equals("1") || text.equalsIgnoreCase("true");
            }
            return false;
        }

        void put(String key, String value) {
            if (value != null && value.length() > 0) {
                values.put(key, value);
            }
        }

        @Override
        public String toString() {
            return values + (rects.isEmpty() ? "" : " rects=" + rects);
        }
    }

    /** What one vCard gives back: the rows and the card's own data. */
    static final class Card {
        final List<Row> rows = new ArrayList<Row>();
        byte[] image;
        String creatingDate;
        String groupName;
        String placeName;
        String salesForce;
        Double latitude;
        Double longitude;
    }

    // ---------------------------------------------------------------------------------------
    // Rows -> vCard

    static VCard compose(List<Row> rows, byte[] photo, byte[] preview, String group,
                         String creatingDate, double lat, double lon, byte[] salesForce,
                         String geoLocation) {
        VCard vcard = new VCard();
        List<Row> all = rows == null ? new ArrayList<Row>() : rows;

        // Name: vCard 3.0 has one N, so only the first name row is written (BundleFilter keeps
        // one name row per card anyway).
        Row name = first(all, MIME_NAME);
        StructuredName n = new StructuredName();
        if (name != null) {
            n.setFamily(name.text("data3"));
            n.setGiven(name.text("data2"));
            addIfPresent(n.getAdditionalNames(), name.text("data5"));
            addIfPresent(n.getPrefixes(), name.text("data4"));
            addIfPresent(n.getSuffixes(), name.text("data6"));
            writeRowParams(n, name, set("data2", "data3", "data4", "data5", "data6",
                    "data7", "data8", "data9"), null, null);
        }
        vcard.setStructuredName(n);
        vcard.setFormattedName(new FormattedName(formattedName(name, all)));
        if (name != null) {
            addText(vcard, X_PHONETIC_FIRST, name.text("data7"));
            addText(vcard, X_PHONETIC_MIDDLE, name.text("data8"));
            addText(vcard, X_PHONETIC_LAST, name.text("data9"));
        }

        int orgIndex = 0;
        boolean birthdayWritten = false;
        for (Row row : all) {
            String mime = row.mimeType();
            if (MIME_ORGANIZATION.equals(mime)) {
                orgIndex++;
                writeOrganization(vcard, row, "ORG" + orgIndex);
            } else if (MIME_PHONE.equals(mime)) {
                Telephone tel = new Telephone(nonNull(row.text("data1")));
                writeTyped(tel, row, PHONE_TYPES, set("data1"));
                vcard.addTelephoneNumber(tel);
            } else if (MIME_EMAIL.equals(mime)) {
                Email email = new Email(nonNull(row.text("data1")));
                email.getParameters().addType("internet");
                writeTyped(email, row, EMAIL_TYPES, set("data1"));
                vcard.addEmail(email);
            } else if (MIME_WEBSITE.equals(mime)) {
                Url url = new Url(nonNull(row.text("data1")));
                writeTyped(url, row, WEBSITE_TYPES, set("data1"));
                vcard.addUrl(url);
            } else if (MIME_POSTAL.equals(mime)) {
                Address adr = new Address();
                adr.setStreetAddress(row.text("data4"));
                adr.setPoBox(row.text("data5"));
                adr.setExtendedAddress(row.text("data6"));
                adr.setLocality(row.text("data7"));
                adr.setRegion(row.text("data8"));
                adr.setPostalCode(row.text("data9"));
                adr.setCountry(row.text("data10"));
                writeTyped(adr, row, POSTAL_TYPES, set("data4", "data5", "data6", "data7",
                        "data8", "data9", "data10"));
                vcard.addAddress(adr);
            } else if (MIME_NOTE.equals(mime)) {
                Note note = new Note(nonNull(row.text("data1")));
                writeRowParams(note, row, set("data1"), null, null);
                vcard.addNote(note);
            } else if (MIME_NICKNAME.equals(mime)) {
                Nickname nickname = new Nickname();
                addIfPresent(nickname.getValues(), row.text("data1"));
                writeRowParams(nickname, row, set("data1"), null, null);
                vcard.addNickname(nickname);
            } else if (MIME_EVENT.equals(mime)) {
                Integer type = row.integer("data2");
                String propertyName;
                if (type != null && type == EVENT_BIRTHDAY && !birthdayWritten) {
                    propertyName = BDAY;
                    birthdayWritten = true;
                } else if (type != null && type == EVENT_ANNIVERSARY) {
                    propertyName = X_ANNIVERSARY;
                } else {
                    propertyName = X_EVENT;
                }
                RawProperty event = new RawProperty(propertyName, escape(row.text("data1")));
                writeRowParams(event, row, set("data1"), "data2", eventType(propertyName));
                vcard.addProperty(event);
            } else if (MIME_IM.equals(mime)) {
                Integer protocol = row.integer("data5");
                String propertyName = imName(protocol);
                RawProperty im = new RawProperty(propertyName, escape(row.text("data1")));
                writeRowParams(im, row, set("data1"), "data5", imProtocol(propertyName));
                vcard.addProperty(im);
            }
            // Name rows are written above; rows of other mimetypes are not carried.
        }

        if (preview != null) {
            vcard.addPhoto(new Photo(preview, imageType(preview)));
            if (photo != null) {
                RawProperty image = new RawProperty(X_IMAGE, Base64.encodeBase64String(photo));
                image.getParameters().put("ENCODING", "b");
                image.getParameters().put("TYPE", imageType(photo).getValue().toUpperCase(Locale.US));
                vcard.addProperty(image);
            }
        } else if (photo != null) {
            vcard.addPhoto(new Photo(photo, imageType(photo)));
        }

        addText(vcard, X_GROUP, group);
        addText(vcard, X_CREATED, creatingDate);
        if (!(lat == 0 && lon == 0) && !Double.isNaN(lat) && !Double.isNaN(lon)
                && !Double.isInfinite(lat) && !Double.isInfinite(lon)) {
            // Written by hand: ez-vcard's own GEO writer rounds to 6 decimal places.
            vcard.addProperty(new RawProperty(GEO, plain(lat) + ";" + plain(lon)));
        }
        addText(vcard, X_PLACE, geoLocation);
        if (salesForce != null) {
            String text = decodeUtf8(salesForce);
            if (text != null) {
                addText(vcard, X_SALESFORCE, text);
            } else {
                RawProperty raw = new RawProperty(X_SALESFORCE, Base64.encodeBase64String(salesForce));
                raw.getParameters().put("ENCODING", "b");
                vcard.addProperty(raw);
            }
        }
        return vcard;
    }

    private static void writeOrganization(VCard vcard, Row row, String group) {
        String company = row.text("data1");
        String department = row.text("data5");
        String title = row.text("data4");
        Organization org = null;
        if (company != null || department != null || title == null) {
            org = new Organization();
            org.getValues().add(nonNull(company));
            if (department != null) {
                org.getValues().add(department);
            }
            org.setGroup(group);
            vcard.addOrganization(org);
        }
        Title titleProperty = null;
        if (title != null) {
            titleProperty = new Title(title);
            titleProperty.setGroup(group);
            vcard.addTitle(titleProperty);
        }
        // The row's other data goes on the ORG, or on the TITLE when there is no ORG.
        writeRowParams(org != null ? org : titleProperty, row, set("data1", "data4", "data5"),
                "data2", 1);
    }

    private static void writeTyped(VCardProperty property, Row row, TypeMap map,
                                   Set<String> consumed) {
        Integer type = row.integer("data2");
        if (type != null) {
            for (String t : map.write(type)) {
                property.getParameters().addType(t);
            }
        }
        Set<String> written = lower(property.getParameters().getTypes());
        writeRowParams(property, row, consumed, "data2", map.read(written));
    }

    /**
     * Puts on the property what the row holds beyond the consumed keys: PREF for is_primary, the
     * type key when the property does not give it back by itself, every other key as
     * X-BCR-&lt;KEY&gt;, and the rectangles as X-BCR-RECT-&lt;KEY&gt;.
     */
    private static void writeRowParams(VCardProperty property, Row row, Set<String> consumed,
                                       String typeKey, Integer implicitType) {
        VCardParameters params = property.getParameters();
        if (row.primary()) {
            params.addType("pref");
        }
        for (Map.Entry<String, Object> entry : row.values.entrySet()) {
            String key = entry.getKey();
            if (key == null || MIMETYPE.equals(key) || IS_PRIMARY.equals(key)
                    || consumed.contains(key) || !isEncodableKey(key)) {
                continue;
            }
            if (key.equals(typeKey)) {
                Integer type = row.integer(key);
                if (type == null || type.equals(implicitType)) {
                    continue;
                }
                params.put(PARAM_PREFIX + encodeKey(key), type.toString());
                continue;
            }
            String value = row.text(key);
            if (value != null) {
                params.put(PARAM_PREFIX + encodeKey(key), value);
            }
        }
        for (Map.Entry<String, String> rect : row.rects.entrySet()) {
            if (rect.getKey() != null && rect.getValue() != null && isEncodableKey(rect.getKey())) {
                params.put(PARAM_RECT_PREFIX + encodeKey(rect.getKey()), rect.getValue());
            }
        }
    }

    /** FN: the display name, else the composed name, else the company, e-mail or phone. */
    private static String formattedName(Row name, List<Row> rows) {
        if (name != null) {
            String display = name.text("data1");
            if (display != null) {
                return display;
            }
            String composed = join(" ", name.text("data4"), name.text("data2"), name.text("data5"),
                    name.text("data3"), name.text("data6"));
            if (composed != null) {
                return composed;
            }
        }
        String[][] fallbacks = {{MIME_ORGANIZATION, "data1"}, {MIME_EMAIL, "data1"}, {MIME_PHONE, "data1"}};
        for (String[] fallback : fallbacks) {
            for (Row row : rows) {
                if (fallback[0].equals(row.mimeType()) && row.text(fallback[1]) != null) {
                    return row.text(fallback[1]);
                }
            }
        }
        return "";
    }

    // ---------------------------------------------------------------------------------------
    // vCard -> rows

    static Card parse(VCard vcard) {
        Card card = new Card();
        List<Row> names = new ArrayList<Row>();
        List<Row> phones = new ArrayList<Row>();
        List<Row> emails = new ArrayList<Row>();
        List<Row> websites = new ArrayList<Row>();
        List<Row> postals = new ArrayList<Row>();
        List<Row> notes = new ArrayList<Row>();
        List<Row> nicknames = new ArrayList<Row>();
        List<Row> events = new ArrayList<Row>();
        List<Row> ims = new ArrayList<Row>();

        // Name
        StructuredName n = vcard.getStructuredName();
        Row name = null;
        if (n != null) {
            Row row = newRow(MIME_NAME, null, 0);
            row.put("data2", n.getGiven());
            row.put("data3", n.getFamily());
            row.put("data4", join(" ", n.getPrefixes()));
            row.put("data5", join(" ", n.getAdditionalNames()));
            row.put("data6", join(" ", n.getSuffixes()));
            readRowParams(n, row, null);
            if (row.values.size() > 2 || row.primary() || !row.rects.isEmpty()) {
                name = row;
            }
        } else {
            FormattedName fn = vcard.getFormattedName();
            if (fn != null && notEmpty(fn.getValue())) {
                // A card without N: its FN stands for the given name.
                name = newRow(MIME_NAME, null, 0);
                name.put("data2", fn.getValue());
            }
        }

        // Organizations and titles, paired by property group, else by order.
        Map<String, Row> orgs = new LinkedHashMap<String, Row>();
        int ungrouped = 0;
        for (Organization org : vcard.getOrganizations()) {
            String key = org.getGroup() != null ? "g:" + org.getGroup().toUpperCase(Locale.US)
                    : "o:" + (ungrouped++);
            Row row = orgs.get(key);
            if (row == null) {
                row = newRow(MIME_ORGANIZATION, "data2", 1);
                orgs.put(key, row);
            }
            List<String> values = org.getValues();
            if (!values.isEmpty()) {
                row.put("data1", values.get(0));
            }
            if (values.size() > 1) {
                row.put("data5", join(", ", values.subList(1, values.size())));
            }
            readRowParams(org, row, "data2");
        }
        ungrouped = 0;
        for (Title title : vcard.getTitles()) {
            String key = title.getGroup() != null ? "g:" + title.getGroup().toUpperCase(Locale.US)
                    : "o:" + (ungrouped++);
            Row row = orgs.get(key);
            if (row == null || row.values.containsKey("data4")) {
                row = newRow(MIME_ORGANIZATION, "data2", 1);
                orgs.put(key + "/t", row);
            }
            row.put("data4", title.getValue());
            readRowParams(title, row, "data2");
        }

        for (Telephone tel : vcard.getTelephoneNumbers()) {
            Row row = newRow(MIME_PHONE, "data2", PHONE_TYPES.read(lower(tel.getParameters().getTypes())));
            String number = tel.getText();
            if (number == null && tel.getUri() != null) {
                TelUri uri = tel.getUri();
                number = uri.getNumber();
                if (uri.getExtension() != null) {
                    number = number + ";ext=" + uri.getExtension();
                }
            }
            row.put("data1", number);
            readRowParams(tel, row, "data2");
            phones.add(row);
        }
        for (Email email : vcard.getEmails()) {
            Row row = newRow(MIME_EMAIL, "data2", EMAIL_TYPES.read(lower(email.getParameters().getTypes())));
            row.put("data1", email.getValue());
            readRowParams(email, row, "data2");
            emails.add(row);
        }
        for (Url url : vcard.getUrls()) {
            Row row = newRow(MIME_WEBSITE, "data2", WEBSITE_TYPES.read(lower(url.getParameters().getTypes())));
            row.put("data1", url.getValue());
            readRowParams(url, row, "data2");
            websites.add(row);
        }
        for (Address adr : vcard.getAddresses()) {
            Row row = newRow(MIME_POSTAL, "data2", POSTAL_TYPES.read(lower(adr.getParameters().getTypes())));
            row.put("data4", join(", ", adr.getStreetAddresses()));
            row.put("data5", join(", ", adr.getPoBoxes()));
            row.put("data6", join(", ", adr.getExtendedAddresses()));
            row.put("data7", join(", ", adr.getLocalities()));
            row.put("data8", join(", ", adr.getRegions()));
            row.put("data9", join(", ", adr.getPostalCodes()));
            row.put("data10", join(", ", adr.getCountries()));
            readRowParams(adr, row, "data2");
            postals.add(row);
        }
        for (Note note : vcard.getNotes()) {
            Row row = newRow(MIME_NOTE, null, 0);
            row.put("data1", note.getValue());
            readRowParams(note, row, null);
            notes.add(row);
        }
        for (Nickname nickname : vcard.getNicknames()) {
            List<String> values = nickname.getValues();
            int count = Math.max(1, values.size());
            for (int i = 0; i < count; i++) {
                Row row = newRow(MIME_NICKNAME, null, 0);
                if (i < values.size()) {
                    row.put("data1", values.get(i));
                }
                readRowParams(nickname, row, null);
                nicknames.add(row);
            }
        }
        for (Impp impp : vcard.getImpps()) {
            Row row = newRow(MIME_IM, "data5", imppProtocol(impp.getProtocol()));
            if (Integer.valueOf(IM_CUSTOM).equals(row.values.get("data5"))) {
                row.put("data6", impp.getProtocol());
            }
            row.put("data1", impp.getHandle());
            readRowParams(impp, row, "data5");
            ims.add(row);
        }

        // The X- properties (and BDAY/ANNIVERSARY/GEO, read raw), in file order.
        byte[] photoFromX = null;
        for (RawProperty raw : vcard.getExtendedProperties()) {
            String propertyName = raw.getPropertyName() == null ? ""
                    : raw.getPropertyName().toUpperCase(Locale.US);
            String value = raw.getValue();
            if (propertyName.equals(BDAY) || propertyName.equals(ANNIVERSARY)
                    || propertyName.equals(X_ANNIVERSARY) || propertyName.equals(X_EVENT)) {
                Row row = newRow(MIME_EVENT, "data2", eventType(propertyName));
                row.put("data1", unescape(value));
                readRowParams(raw, row, "data2");
                events.add(row);
            } else if (propertyName.equals(X_IM) || imProtocol(propertyName) != null) {
                Integer protocol = imProtocol(propertyName);
                Row row = newRow(MIME_IM, "data5", protocol == null ? IM_CUSTOM : protocol);
                row.put("data1", unescape(value));
                readRowParams(raw, row, "data5");
                ims.add(row);
            } else if (propertyName.equals(X_PHONETIC_FIRST) || propertyName.equals(X_PHONETIC_MIDDLE)
                    || propertyName.equals(X_PHONETIC_LAST)) {
                if (name == null) {
                    name = newRow(MIME_NAME, null, 0);
                }
                String key = propertyName.equals(X_PHONETIC_FIRST) ? "data7"
                        : propertyName.equals(X_PHONETIC_MIDDLE) ? "data8" : "data9";
                name.put(key, unescape(value));
            } else if (propertyName.equals(X_IMAGE)) {
                if (photoFromX == null && value != null) {
                    photoFromX = Base64.decodeBase64(value);
                }
            } else if (propertyName.equals(X_GROUP)) {
                card.groupName = emptyToNull(unescape(value));
            } else if (propertyName.equals(X_CREATED)) {
                card.creatingDate = emptyToNull(unescape(value));
            } else if (propertyName.equals(X_PLACE)) {
                card.placeName = emptyToNull(unescape(value));
            } else if (propertyName.equals(X_SALESFORCE)) {
                if ("b".equalsIgnoreCase(raw.getParameters().first("ENCODING"))
                        || "base64".equalsIgnoreCase(raw.getParameters().first("ENCODING"))) {
                    card.salesForce = new String(Base64.decodeBase64(nonNull(value)), UTF8);
                } else {
                    card.salesForce = unescape(value);
                }
            } else if (propertyName.equals(GEO)) {
                readGeo(card, value);
            }
        }
        if (card.latitude == null) {
            Geo geo = vcard.getGeo();
            if (geo != null && geo.getLatitude() != null && geo.getLongitude() != null) {
                card.latitude = geo.getLatitude();
                card.longitude = geo.getLongitude();
            }
        }
        if (card.groupName == null) {
            for (Categories categories : vcard.getCategoriesList()) {
                for (String category : categories.getValues()) {
                    if (notEmpty(category)) {
                        card.groupName = category;
                        break;
                    }
                }
                if (card.groupName != null) {
                    break;
                }
            }
        }
        if (photoFromX != null) {
            card.image = photoFromX;
        } else {
            for (Photo photo : vcard.getPhotos()) {
                if (photo.getData() != null) {
                    card.image = photo.getData();
                    break;
                }
            }
        }

        if (name != null) {
            names.add(name);
        }
        card.rows.addAll(names);
        card.rows.addAll(orgs.values());
        card.rows.addAll(phones);
        card.rows.addAll(emails);
        card.rows.addAll(websites);
        card.rows.addAll(postals);
        card.rows.addAll(notes);
        card.rows.addAll(nicknames);
        card.rows.addAll(events);
        card.rows.addAll(ims);
        return card;
    }

    private static void readGeo(Card card, String value) {
        if (value == null) {
            return;
        }
        String text = value.trim();
        if (text.toLowerCase(Locale.US).startsWith("geo:")) {
            text = text.substring(4);
            int semicolon = text.indexOf(';');
            if (semicolon >= 0) {
                text = text.substring(0, semicolon);
            }
        }
        String[] parts = text.split("[;,]");
        if (parts.length >= 2) {
            try {
                card.latitude = Double.parseDouble(parts[0].trim());
                card.longitude = Double.parseDouble(parts[1].trim());
            } catch (NumberFormatException e) {
                card.latitude = null;
                card.longitude = null;
            }
        }
    }

    /** A new row holding the kind's defaults: the implicit type and is_primary=false. */
    private static Row newRow(String mime, String typeKey, int implicitType) {
        Row row = new Row(mime);
        if (PRIMARY_KINDS.contains(mime)) {
            row.values.put(IS_PRIMARY, Boolean.FALSE);
        }
        if (typeKey != null) {
            row.values.put(typeKey, implicitType);
        }
        return row;
    }

    /** Reads PREF, X-BCR-&lt;KEY&gt; and X-BCR-RECT-&lt;KEY&gt; back into the row. */
    private static void readRowParams(VCardProperty property, Row row, String typeKey) {
        VCardParameters params = property.getParameters();
        boolean pref = lower(params.getTypes()).contains("pref");
        if (!pref && params.containsKey("PREF")) {
            pref = true;
        }
        if (pref) {
            row.values.put(IS_PRIMARY, Boolean.TRUE);
        }
        Set<String> intKeys = INT_KEYS.get(row.mimeType());
        for (Map.Entry<String, List<String>> entry : params) {
            String paramName = entry.getKey() == null ? "" : entry.getKey().toUpperCase(Locale.US);
            List<String> values = entry.getValue();
            if (values == null || values.isEmpty() || values.get(0) == null) {
                continue;
            }
            String value = values.get(0);
            if (paramName.startsWith(PARAM_RECT_PREFIX)) {
                row.rects.put(decodeKey(paramName.substring(PARAM_RECT_PREFIX.length())), value);
            } else if (paramName.startsWith(PARAM_PREFIX)) {
                String key = decodeKey(paramName.substring(PARAM_PREFIX.length()));
                if (MIMETYPE.equals(key) || IS_PRIMARY.equals(key)) {
                    continue;
                }
                if ((intKeys != null && intKeys.contains(key)) || key.equals(typeKey)) {
                    try {
                        row.values.put(key, Integer.valueOf(value.trim()));
                    } catch (NumberFormatException e) {
                        // not a number: the implicit value stays
                    }
                } else {
                    row.values.put(key, value);
                }
            }
        }
    }

    /** Writes one vCard 3.0 to the writer, flushes it and leaves it open. */
    static void write(VCard vcard, java.io.Writer out) throws java.io.IOException {
        VCardWriter writer = new VCardWriter(out, VCardVersion.V3_0);
        writer.setAddProdId(false);
        // Parameter values (labels and the like) may hold quotes or line breaks.
        writer.setCaretEncodingEnabled(true);
        writer.write(vcard);
        writer.flush();
    }

    // ---------------------------------------------------------------------------------------
    // CATEGORY / LOCATION extension blocks

    private static final String[] LOCATION_KEYS = {"NAME", "INDEX", "COUNTRY-CODE", "STATE-CODE",
            "CITY", "LATITUDE", "LONGITUDE"};

    /**
     * The blocks VCardHelper.parse() reads back: one BEGIN:CATEGORY (NAME, INDEX) per group and
     * one BEGIN:LOCATION per location, one "KEY:value" per line, values as they are (the reader
     * trims and does not unescape). A group without a title or id could not be read back, so it
     * is left out; an empty location value is left out (the reader leaves the field unset).
     */
    static String extensionText(Map<String, String> groups, List<Map<String, Object>> locations) {
        StringBuilder out = new StringBuilder();
        if (groups != null) {
            List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(groups.entrySet());
            java.util.Collections.sort(entries, new java.util.Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                    return compareIds(a.getKey(), b.getKey());
                }
            });
            for (Map.Entry<String, String> group : entries) {
                String index = oneLine(group.getKey());
                String title = oneLine(group.getValue());
                if (index == null || title == null) {
                    continue;
                }
                out.append("BEGIN:CATEGORY\r\n");
                out.append("NAME:").append(title).append("\r\n");
                out.append("INDEX:").append(index).append("\r\n");
                out.append("END:CATEGORY\r\n");
            }
        }
        if (locations != null) {
            for (Map<String, Object> location : locations) {
                if (location == null) {
                    continue;
                }
                out.append("BEGIN:LOCATION\r\n");
                for (String key : LOCATION_KEYS) {
                    appendLocationLine(out, key, location.get(key));
                }
                for (Map.Entry<String, Object> entry : location.entrySet()) {
                    boolean known = false;
                    for (String key : LOCATION_KEYS) {
                        known |= key.equals(entry.getKey());
                    }
                    if (!known && entry.getKey() != null && !entry.getKey().equalsIgnoreCase("END")
                            && !entry.getKey().equalsIgnoreCase("BEGIN")) {
                        appendLocationLine(out, entry.getKey(), entry.getValue());
                    }
                }
                out.append("END:LOCATION\r\n");
            }
        }
        return out.toString();
    }

    private static void appendLocationLine(StringBuilder out, String key, Object value) {
        if (value == null) {
            return;
        }
        String text = value instanceof Double || value instanceof Float
                ? plain(((Number) value).doubleValue()) : oneLine(value.toString());
        if (text == null) {
            return;
        }
        out.append(key).append(':').append(text).append("\r\n");
    }

    private static int compareIds(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Long.valueOf(a.trim()).compareTo(Long.valueOf(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** The value on one line (line breaks become spaces), trimmed; null when empty. */
    private static String oneLine(String value) {
        if (value == null) {
            return null;
        }
        String text = value.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ').trim();
        return text.length() == 0 ? null : text;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private static final class TypeMap {
        final int defaultType;
        final List<Integer> androidTypes = new ArrayList<Integer>();
        final List<Set<String>> matches = new ArrayList<Set<String>>();
        final List<String[]> writes = new ArrayList<String[]>();

        TypeMap(int defaultType) {
            this.defaultType = defaultType;
        }

        /** One entry; entries are matched in the order added. A null write makes it read-only. */
        TypeMap add(int androidType, String[] match, String[] write) {
            androidTypes.add(androidType);
            matches.add(set(match));
            writes.add(write);
            return this;
        }

        String[] write(int androidType) {
            for (int i = 0; i < androidTypes.size(); i++) {
                if (androidTypes.get(i) == androidType && writes.get(i) != null) {
                    return writes.get(i);
                }
            }
            return new String[0];
        }

        int read(Set<String> vcardTypes) {
            for (int i = 0; i < androidTypes.size(); i++) {
                if (vcardTypes.containsAll(matches.get(i))) {
                    return androidTypes.get(i);
                }
            }
            return defaultType;
        }
    }

    private static Integer eventType(String propertyName) {
        if (propertyName.equals(BDAY)) {
            return EVENT_BIRTHDAY;
        }
        if (propertyName.equals(X_ANNIVERSARY) || propertyName.equals(ANNIVERSARY)) {
            return EVENT_ANNIVERSARY;
        }
        return EVENT_OTHER;
    }

    private static String imName(Integer protocol) {
        if (protocol != null) {
            for (Object[] entry : IM_NAMES) {
                if (entry[0].equals(protocol)) {
                    return (String) entry[1];
                }
            }
        }
        return X_IM;
    }

    /** The protocol an IM property name stands for; X-BCR-IM stands for custom (-1). */
    private static Integer imProtocol(String propertyName) {
        for (Object[] entry : IM_NAMES) {
            if (entry[1].equals(propertyName)) {
                return (Integer) entry[0];
            }
        }
        return propertyName.equals(X_IM) ? Integer.valueOf(IM_CUSTOM) : null;
    }

    private static int imppProtocol(String scheme) {
        if (scheme == null) {
            return IM_CUSTOM;
        }
        String s = scheme.toLowerCase(Locale.US);
        if (s.equals("aim")) {
            return 0;
        } else if (s.equals("msn") || s.equals("msnim")) {
            return 1;
        } else if (s.equals("ymsgr") || s.equals("yahoo")) {
            return 2;
        } else if (s.equals("skype") || s.equals("callto")) {
            return 3;
        } else if (s.equals("qq")) {
            return 4;
        } else if (s.equals("gtalk")) {
            return 5;
        } else if (s.equals("icq")) {
            return 6;
        } else if (s.equals("xmpp") || s.equals("jabber")) {
            return 7;
        }
        return IM_CUSTOM;
    }

    private static ImageType imageType(byte[] data) {
        if (data.length >= 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return ImageType.PNG;
        }
        if (data.length >= 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return ImageType.GIF;
        }
        return ImageType.JPEG;
    }

    /** Adds an X- text property, escaped the way vCard 3.0 text is; nothing when empty. */
    private static void addText(VCard vcard, String propertyName, String value) {
        if (value != null && value.length() > 0) {
            vcard.addProperty(new RawProperty(propertyName, escape(value)));
        }
    }

    /** vCard 3.0 text escaping: backslash, line breaks, comma and semicolon. */
    static String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case ',':
                    out.append("\\,");
                    break;
                case ';':
                    out.append("\\;");
                    break;
                case '\r':
                    out.append("\\n");
                    if (i + 1 < value.length() && value.charAt(i + 1) == '\n') {
                        i++;
                    }
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    static String unescape(String value) {
        return value == null ? null : VObjectPropertyValues.unescape(value);
    }

    private static String plain(double value) {
        return BigDecimal.valueOf(value).toPlainString();
    }

    /** The bytes as UTF-8 text, or null when they are not valid UTF-8. */
    private static String decodeUtf8(byte[] data) {
        try {
            return UTF8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    /** Keys travel as parameter names: "data11" as DATA11, '_' as '-'. */
    private static boolean isEncodableKey(String key) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')) {
                return false;
            }
        }
        return key.length() > 0;
    }

    private static String encodeKey(String key) {
        return key.toUpperCase(Locale.US).replace('_', '-');
    }

    private static String decodeKey(String name) {
        return name.toLowerCase(Locale.US).replace('-', '_');
    }

    private static Row first(List<Row> rows, String mime) {
        for (Row row : rows) {
            if (mime.equals(row.mimeType())) {
                return row;
            }
        }
        return null;
    }

    private static void addIfPresent(List<String> list, String value) {
        if (value != null) {
            list.add(value);
        }
    }

    private static String join(String separator, String... parts) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.length() > 0) {
                if (out.length() > 0) {
                    out.append(separator);
                }
                out.append(part);
            }
        }
        return out.length() == 0 ? null : out.toString();
    }

    private static String join(String separator, Collection<String> parts) {
        return parts == null ? null : join(separator, parts.toArray(new String[parts.size()]));
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static boolean notEmpty(String value) {
        return value != null && value.length() > 0;
    }

    private static String emptyToNull(String value) {
        return notEmpty(value) ? value : null;
    }

    private static String[] types(String... types) {
        return types;
    }

    private static Set<String> set(String... values) {
        Set<String> set = new HashSet<String>();
        if (values != null) {
            for (String value : values) {
                set.add(value);
            }
        }
        return set;
    }

    private static Set<String> lower(Collection<String> values) {
        Set<String> set = new HashSet<String>();
        if (values != null) {
            for (String value : values) {
                if (value != null) {
                    set.add(value.toLowerCase(Locale.US));
                }
            }
        }
        return set;
    }
}
