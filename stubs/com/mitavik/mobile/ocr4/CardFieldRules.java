// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4;

import com.mitavik.mobile.ocr4.layout.MocrBcrComponent;
import com.mitavik.mobile.ocr4.layout.MocrBcrComponent.ComponentType;
import com.mitavik.mobile.ocr4.layout.MocrBcrField;
import com.mitavik.mobile.ocr4.layout.MocrBcrFieldType;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Sorts recognized lines into business-card fields by plain rules.
 *
 * 1. Each line is cut into segments at separators ("|", "•", "·") and at a label with a colon
 *    ("Fax:") that follows other words.
 * 2. A segment may start with a label ("Tel:", "E-mail", "Fax.", "M:"...). One-letter labels
 *    need a ':' or '.'. The label is left out of the field's text when the rest fits it.
 *    - Email: the rest holds a word with '@', or the label is an e-mail label with a colon.
 *    - Web: the label is a web label with a colon, or a word looks like www./http.../a domain
 *      with a known top-level domain (the segment then has at most three words).
 *    - Phone, Fax, Mobile: the rest is digit-shaped (7 to 17 digits, only + ( ) - . / and
 *      spaces besides, an "ext 12" tail allowed), or a phone label with a colon precedes at
 *      least 5 digits. The label decides Fax or Mobile; otherwise Phone.
 *    - Address: an address label with a colon.
 * 3. An unsorted segment is an Address when it has a street word (Street, Ave, Str., -straße,
 *    Suite...) and a digit, a P.O. box, a postcode shape ("IL 62701", "10115 Berlin",
 *    "SW1A 1AA", "Moscow 123456") or is only a country name. Address segments on consecutive
 *    lines make one field. Its components: comma-separated parts that are a country, a street
 *    (street word, P.O. box or a short house number first), a postcode with city and region
 *    around it, a region of two or three capitals; other parts become the city (after a
 *    street), then the region, else more street.
 * 4. Of the rest: a company suffix (Inc, Ltd, LLC, GmbH, Corp, Company, AG, S.A....) makes a
 *    Company; a title word (manager, director, engineer, CEO...) a Job; a weaker company word
 *    (Group, Solutions, Systems, "&"...) a Company.
 * 5. The first remaining segment of two or three capitalised words (plus titles such as Dr. and
 *    suffixes such as Jr. or PhD; initials allowed except as the last word) is the Name, with
 *    FIRST_NAME, MIDDLE_NAME, LAST_NAME and EXTRA_NAME components ("Smith, John" gives the last
 *    name first).
 * 6. When a name was found and no company, the first remaining segment with letters, at most
 *    two digits and at most six words is the Company. Other segments are dropped.
 * Fields come out in reading order.
 */
final class CardFieldRules {

    private enum Label { PHONE, FAX, MOBILE, EMAIL, WEB, ADDRESS }

    private static final Map<String, Label> LABELS = new HashMap<String, Label>();

    static {
        putLabels(Label.PHONE, "tel", "telephone", "phone", "ph", "t", "p", "office", "direct",
                "work", "voice", "main", "telefon", "telefono", "teléfono", "téléphone", "tél", "tlf",
                "puh", "puhelin", "fon", "тел", "телефон", "phone number", "direct line",
                "office phone", "work phone");
        putLabels(Label.FAX, "fax", "f", "telefax", "facsimile", "fx", "факс");
        putLabels(Label.MOBILE, "mobile", "mob", "m", "cell", "cellular", "cel", "handy", "gsm",
                "mobil", "mobiel", "móvil", "celular", "моб", "мобильный", "mobile phone",
                "cell phone");
        putLabels(Label.EMAIL, "email", "e-mail", "e", "mail", "e mail", "courriel", "correo");
        putLabels(Label.WEB, "web", "www", "website", "web site", "w", "url", "internet",
                "homepage", "home page", "site");
        putLabels(Label.ADDRESS, "address", "addr", "adr", "adresse", "adres", "adresa",
                "dirección", "indirizzo", "адрес", "a");
    }

    private static final Set<String> SEPARATORS = set("|", "•", "·", "◦", "▪");

    private static final Set<String> TOP_LEVEL_DOMAINS = set("com", "net", "org", "info", "biz",
            "edu", "gov", "mil", "int", "io", "co", "ai", "app", "dev", "me", "tv", "us", "uk", "de",
            "fr", "it", "es", "nl", "be", "ch", "at", "ru", "ua", "pl", "cz", "dk", "se", "no", "fi",
            "ee", "gr", "tr", "jp", "cn", "kr", "tw", "hk", "id", "br", "pt", "ca", "au", "nz", "in",
            "eu", "asia", "online", "site", "tech", "store", "cloud", "ie", "sg", "mx", "ar", "za");

    private static final Set<String> STREET_WORDS = set("street", "st", "road", "rd", "avenue",
            "ave", "av", "boulevard", "blvd", "lane", "ln", "drive", "dr", "way", "court", "ct",
            "place", "pl", "square", "sq", "terrace", "parkway", "pkwy", "highway", "hwy", "suite",
            "ste", "floor", "fl", "building", "bldg", "unit", "apt", "room", "box", "straße",
            "strasse", "str", "weg", "gasse", "platz", "allee", "ring", "rue", "chemin", "via",
            "viale", "piazza", "calle", "avenida", "rua", "plaza", "ulica", "ul", "vej", "gade",
            "gatan", "vägen", "katu", "tie", "laan", "straat", "plein", "gracht", "prospekt",
            "улица", "ул", "проспект", "пр");

    /** Endings of compound street names; "strabe" is how the English model reads "straße". */
    private static final String[] STREET_ENDINGS = {"straße", "strasse", "strabe", "str.", "weg",
            "gasse", "platz", "allee", "straat", "laan", "gatan", "vägen", "vej", "gade", "katu",
            "veien"};

    private static final Set<String> COUNTRIES = set("usa", "us", "u.s.a", "u.s", "united states",
            "united states of america", "uk", "u.k", "united kingdom", "england", "scotland",
            "germany", "deutschland", "france", "italy", "italia", "spain", "españa", "netherlands",
            "the netherlands", "nederland", "belgium", "switzerland", "schweiz", "suisse", "austria",
            "österreich", "canada", "australia", "russia", "россия", "poland", "polska", "sweden",
            "sverige", "norway", "norge", "denmark", "danmark", "finland", "suomi", "estonia",
            "eesti", "greece", "turkey", "türkiye", "ukraine", "україна", "czech republic",
            "czechia", "česká republika", "japan", "china", "korea", "south korea", "indonesia",
            "brazil", "brasil", "portugal", "ireland", "india", "mexico", "new zealand",
            "singapore", "hong kong", "taiwan");

    /** Company suffixes, compared in lower case with dots and commas removed. */
    private static final Set<String> COMPANY_SUFFIXES = set("inc", "incorporated", "ltd",
            "limited", "llc", "llp", "gmbh", "corp", "corporation", "company", "co", "plc", "pty",
            "srl", "spa", "sarl", "sas", "oyj", "ооо", "зао", "оао");

    /** Short company suffixes that count only when written in capitals. */
    private static final Set<String> COMPANY_CAPITAL_SUFFIXES = set("AG", "SA", "AB", "AS", "BV",
            "NV", "OY", "KG", "SE", "KK", "LP", "OU", "OÜ", "АО");

    private static final Set<String> COMPANY_WORDS = set("group", "holding", "holdings",
            "industries", "enterprises", "technologies", "technology", "solutions", "systems",
            "labs", "laboratories", "consulting", "bank", "university", "institute", "agency",
            "studio", "studios", "partners", "associates", "international", "global", "software",
            "services", "media", "foundation", "clinic", "hotel", "&");

    private static final Set<String> JOB_WORDS = set("manager", "director", "engineer", "ceo",
            "cto", "cfo", "coo", "cmo", "cio", "cso", "president", "vp", "vice", "officer",
            "founder", "co-founder", "cofounder", "owner", "partner", "consultant", "developer",
            "designer", "architect", "analyst", "specialist", "assistant", "associate",
            "executive", "head", "lead", "chief", "sales", "marketing", "representative", "agent",
            "coordinator", "administrator", "supervisor", "accountant", "attorney", "lawyer",
            "advisor", "adviser", "scientist", "professor", "programmer", "technician",
            "secretary", "chairman", "chairwoman", "treasurer", "editor", "producer", "senior",
            "junior", "intern", "principal", "broker", "realtor", "managing", "recruiter",
            "controller", "auditor", "planner", "strategist", "photographer", "journalist",
            "geschäftsführer", "leiter", "directeur", "gerente", "direttore", "директор",
            "менеджер", "инженер", "ingenieur", "berater");

    private static final Set<String> NAME_PREFIXES = set("mr", "mrs", "ms", "miss", "mx", "dr",
            "prof", "sir", "herr", "frau");

    private static final Set<String> NAME_SUFFIXES = set("jr", "sr", "ii", "iii", "iv", "phd",
            "ph.d", "md", "m.d", "mba", "esq", "cpa", "msc", "bsc", "dds");

    private static final Pattern WEB = Pattern.compile(
            "(https?://)?(www\\.)?([\\p{L}0-9-]+\\.)+\\p{L}{2,}(/\\S*)?");
    private static final Pattern PHONE = Pattern.compile("\\+?\\(?\\+?\\d[\\d ()./\\-]*");
    private static final Pattern PHONE_EXTENSION = Pattern.compile("\\s*(ext\\.?|x)\\s*\\d{1,5}$");
    private static final Pattern PO_BOX = Pattern.compile(
            "(?i)(^|\\s)(p\\.?\\s?o\\.?\\s?box|postfach|apartado)\\s");
    private static final Pattern REGION_ZIP_END = Pattern.compile(
            "(^|[\\s,])[A-Z]{2}\\s+\\d{5}(-\\d{4})?$");
    private static final Pattern UK_POSTCODE_END = Pattern.compile(
            "(^|[\\s,])[A-Z]{1,2}\\d[A-Z\\d]?\\s?\\d[A-Z]{2}$");
    private static final Pattern CANADA_POSTCODE_END = Pattern.compile(
            "(^|[\\s,])[A-Z]\\d[A-Z]\\s?\\d[A-Z]\\d$");
    private static final Pattern ZIP_CITY = Pattern.compile("([A-Z]{1,2}-)?\\d{4,6}\\s+\\p{Lu}\\p{L}.*");
    private static final Pattern CITY_ZIP = Pattern.compile(
            "\\p{Lu}\\p{L}+([ '-]\\p{L}+)*,?\\s+\\d{4,6}");
    private static final Pattern ZIP = Pattern.compile("([A-Z]{1,2}-)?\\d{4,6}(-\\d{4})?");
    private static final Pattern UK_OUTWARD = Pattern.compile("[A-Z]{1,2}\\d[A-Z\\d]?");
    private static final Pattern UK_INWARD = Pattern.compile("\\d[A-Z]{2}");
    private static final Pattern CANADA_FIRST = Pattern.compile("[A-Z]\\d[A-Z]");
    private static final Pattern CANADA_SECOND = Pattern.compile("\\d[A-Z]\\d");
    private static final Pattern REGION = Pattern.compile("[A-Z]{2,3}");
    private static final Pattern HOUSE_NUMBER = Pattern.compile("\\d{1,3}[A-Za-z]?");
    private static final Pattern NAME_WORD = Pattern.compile("\\p{Lu}[\\p{L}'’.-]*");
    private static final Pattern INITIAL = Pattern.compile("\\p{Lu}\\.?");

    private CardFieldRules() {
    }

    /**
     * A piece of one line, and what it was sorted into.
     */
    private static final class Segment {
        final int line;
        final List<Tesseract.Word> words;
        MocrBcrFieldType type;
        List<Tesseract.Word> value;

        Segment(int line, List<Tesseract.Word> words) {
            this.line = line;
            this.words = words;
        }

        void assign(MocrBcrFieldType type, List<Tesseract.Word> value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * A label found at some word: its kind, how many words it takes, whether a colon follows,
     * and the rest of a word the label was glued to ("Tel:+1" gives "+1").
     */
    private static final class LabelMatch {
        final Label label;
        final int consumed;
        final boolean colon;
        final Tesseract.Word remainder;

        LabelMatch(Label label, int consumed, boolean colon, Tesseract.Word remainder) {
            this.label = label;
            this.consumed = consumed;
            this.colon = colon;
            this.remainder = remainder;
        }
    }

    static List<MocrBcrField> sortIntoFields(List<List<Tesseract.Word>> lines) {
        List<Segment> segments = split(lines);

        for (Segment segment : segments) {
            sortContact(segment);
        }
        for (Segment segment : segments) {
            if ((segment.type == null) && looksLikeAddress(segment.words)) {
                segment.assign(MocrBcrFieldType.Address, segment.words);
            }
        }
        boolean hasCompany = false;
        for (Segment segment : segments) {
            if (segment.type != null) {
                continue;
            }
            if (hasAny(segment.words, COMPANY_SUFFIXES) || hasCapitalSuffix(segment.words)) {
                segment.assign(MocrBcrFieldType.Company, segment.words);
                hasCompany = true;
            } else if (hasAny(segment.words, JOB_WORDS)) {
                segment.assign(MocrBcrFieldType.Job, segment.words);
            } else if (hasAny(segment.words, COMPANY_WORDS)) {
                segment.assign(MocrBcrFieldType.Company, segment.words);
                hasCompany = true;
            }
        }
        boolean hasName = false;
        for (Segment segment : segments) {
            if ((segment.type == null) && (nameComponents(segment.words) != null)) {
                segment.assign(MocrBcrFieldType.Name, segment.words);
                hasName = true;
                break;
            }
        }
        if (hasName && !hasCompany) {
            for (Segment segment : segments) {
                if ((segment.type == null) && couldBeCompany(segment.words)) {
                    segment.assign(MocrBcrFieldType.Company, segment.words);
                    break;
                }
            }
        }
        return buildFields(segments);
    }

    private static List<MocrBcrField> buildFields(List<Segment> segments) {
        List<MocrBcrField> fields = new ArrayList<MocrBcrField>();
        List<MocrBcrComponent> noComponents = new ArrayList<MocrBcrComponent>();
        int i = 0;
        while (i < segments.size()) {
            Segment segment = segments.get(i);
            i++;
            if (segment.type == null) {
                continue;
            }
            if (segment.type == MocrBcrFieldType.Address) {
                List<Segment> group = new ArrayList<Segment>();
                group.add(segment);
                while ((i < segments.size())
                        && (segments.get(i).type == MocrBcrFieldType.Address)
                        && (segments.get(i).line - group.get(group.size() - 1).line <= 1)) {
                    group.add(segments.get(i));
                    i++;
                }
                List<MocrTextLine> textLines = new ArrayList<MocrTextLine>();
                for (Segment part : group) {
                    textLines.add(Tesseract.textLine(part.value));
                }
                fields.add(new MocrBcrField(MocrBcrFieldType.Address, textLines,
                        addressComponents(group)));
            } else if (segment.type == MocrBcrFieldType.Name) {
                fields.add(new MocrBcrField(MocrBcrFieldType.Name, lines(segment.value),
                        nameComponents(segment.value)));
            } else {
                fields.add(new MocrBcrField(segment.type, lines(segment.value), noComponents));
            }
        }
        return fields;
    }

    // ---- segments and labels ----

    private static List<Segment> split(List<List<Tesseract.Word>> lines) {
        List<Segment> segments = new ArrayList<Segment>();
        for (int line = 0; line < lines.size(); line++) {
            List<Tesseract.Word> words = lines.get(line);
            List<Tesseract.Word> current = new ArrayList<Tesseract.Word>();
            int labelEnd = 0;
            for (int i = 0; i < words.size(); i++) {
                Tesseract.Word word = words.get(i);
                if (SEPARATORS.contains(word.text)) {
                    addSegment(segments, line, current);
                    current = new ArrayList<Tesseract.Word>();
                    continue;
                }
                if ((i >= labelEnd) && !current.isEmpty()) {
                    LabelMatch match = matchLabel(words, i);
                    if ((match != null) && match.colon) {
                        addSegment(segments, line, current);
                        current = new ArrayList<Tesseract.Word>();
                        labelEnd = i + match.consumed;
                    }
                }
                current.add(word);
            }
            addSegment(segments, line, current);
        }
        return segments;
    }

    private static void addSegment(List<Segment> segments, int line, List<Tesseract.Word> words) {
        if (!words.isEmpty()) {
            segments.add(new Segment(line, words));
        }
    }

    /**
     * Finds a label of one or two words starting at word i, or a label glued to its value by a
     * colon. Returns null when there is none.
     */
    private static LabelMatch matchLabel(List<Tesseract.Word> words, int i) {
        for (int n = 2; n >= 1; n--) {
            if (i + n > words.size()) {
                continue;
            }
            String raw = (n == 2) ? words.get(i).text + " " + words.get(i + 1).text : words.get(i).text;
            boolean colon = raw.endsWith(":");
            if (colon) {
                raw = raw.substring(0, raw.length() - 1);
            }
            boolean dot = raw.endsWith(".");
            if (dot) {
                raw = raw.substring(0, raw.length() - 1);
            }
            String key = raw.toLowerCase(Locale.ROOT);
            Label label = lookUpLabel(key);
            if ((label == null) || ((key.length() == 1) && !colon && !dot)) {
                continue;
            }
            int consumed = n;
            if (i + consumed < words.size()) {
                String next = words.get(i + consumed).text;
                if (next.equals(":")) {
                    colon = true;
                    consumed++;
                } else if (next.equals("-") || next.equals("–")) {
                    consumed++;
                }
            }
            return new LabelMatch(label, consumed, colon, null);
        }
        String text = words.get(i).text;
        int colonAt = text.indexOf(':');
        if ((colonAt > 0) && (colonAt < text.length() - 1)) {
            String key = text.substring(0, colonAt).toLowerCase(Locale.ROOT);
            if (key.endsWith(".")) {
                key = key.substring(0, key.length() - 1);
            }
            Label label = lookUpLabel(key);
            if (label != null) {
                return new LabelMatch(label, 1, true, words.get(i).trim(colonAt + 1, 0));
            }
        }
        return null;
    }

    /**
     * A combined label such as "tel/fax" counts as its first part when every part is a label.
     */
    private static Label lookUpLabel(String key) {
        Label label = LABELS.get(key);
        if ((label == null) && (key.indexOf('/') > 0)) {
            for (String part : key.split("/")) {
                if (!LABELS.containsKey(part)) {
                    return null;
                }
            }
            label = LABELS.get(key.substring(0, key.indexOf('/')));
        }
        return label;
    }

    /**
     * Sorts a segment into Email, Web, Phone, Fax, Mobile or (labelled) Address, leaving the
     * label out of the value.
     */
    private static void sortContact(Segment segment) {
        LabelMatch match = matchLabel(segment.words, 0);
        Label label = (match != null) ? match.label : null;
        boolean colon = (match != null) && match.colon;
        List<Tesseract.Word> rest = segment.words;
        if (match != null) {
            rest = new ArrayList<Tesseract.Word>();
            if (match.remainder != null) {
                rest.add(match.remainder);
            }
            rest.addAll(segment.words.subList(match.consumed, segment.words.size()));
        }
        if (rest.isEmpty()) {
            return;
        }
        String restText = join(rest);

        List<Tesseract.Word> emailWords = new ArrayList<Tesseract.Word>();
        List<Tesseract.Word> webWords = new ArrayList<Tesseract.Word>();
        for (Tesseract.Word word : rest) {
            if (word.text.indexOf('@') >= 0) {
                emailWords.add(word);
            } else if (isWebAddress(word.text)) {
                webWords.add(word);
            }
        }
        if (!emailWords.isEmpty() || ((label == Label.EMAIL) && colon)) {
            boolean whole = (label == Label.EMAIL) || (rest.size() <= 3) || emailWords.isEmpty();
            segment.assign(MocrBcrFieldType.Email, whole ? rest : emailWords);
            return;
        }
        if ((label == Label.WEB) && (colon || !webWords.isEmpty())) {
            segment.assign(MocrBcrFieldType.Web, rest);
            return;
        }
        if (!webWords.isEmpty() && (rest.size() <= 3)) {
            segment.assign(MocrBcrFieldType.Web, webWords);
            return;
        }
        boolean phoneLabel = (label == Label.PHONE) || (label == Label.FAX) || (label == Label.MOBILE);
        if ((label != Label.ADDRESS)
                && (isPhoneNumber(restText) || (phoneLabel && colon && (digitCount(restText) >= 5)))) {
            if (label == Label.FAX) {
                segment.assign(MocrBcrFieldType.Fax, rest);
            } else if (label == Label.MOBILE) {
                segment.assign(MocrBcrFieldType.Mobile, rest);
            } else {
                segment.assign(MocrBcrFieldType.Phone, rest);
            }
            return;
        }
        if ((label == Label.ADDRESS) && colon) {
            segment.assign(MocrBcrFieldType.Address, rest);
        }
    }

    // ---- shapes ----

    private static boolean isWebAddress(String text) {
        String word = stripEnd(text, ",;.").toLowerCase(Locale.ROOT);
        if (word.startsWith("(")) {
            word = word.substring(1);
        }
        if ((word.indexOf('@') >= 0) || !WEB.matcher(word).matches()) {
            return false;
        }
        if (word.startsWith("http") || word.startsWith("www.")) {
            return true;
        }
        String host = word;
        int slash = host.indexOf('/');
        if (slash >= 0) {
            host = host.substring(0, slash);
        }
        return TOP_LEVEL_DOMAINS.contains(host.substring(host.lastIndexOf('.') + 1));
    }

    private static boolean isPhoneNumber(String text) {
        String number = PHONE_EXTENSION.matcher(text.trim().toLowerCase(Locale.ROOT)).replaceFirst("");
        if (!PHONE.matcher(number).matches()) {
            return false;
        }
        int digits = digitCount(number);
        return (digits >= 7) && (digits <= 17);
    }

    private static boolean looksLikeAddress(List<Tesseract.Word> words) {
        String text = join(words);
        if (isCountry(text)) {
            return true;
        }
        if (digitCount(text) == 0) {
            return false;
        }
        return hasStreetWord(words)
                || PO_BOX.matcher(text + " ").find()
                || REGION_ZIP_END.matcher(text).find()
                || UK_POSTCODE_END.matcher(text).find()
                || CANADA_POSTCODE_END.matcher(text).find()
                || ZIP_CITY.matcher(text).matches()
                || CITY_ZIP.matcher(text).matches();
    }

    private static boolean hasStreetWord(List<Tesseract.Word> words) {
        for (Tesseract.Word word : words) {
            String lower = word.text.toLowerCase(Locale.ROOT);
            if (STREET_WORDS.contains(stripEnd(lower, ".,;"))) {
                return true;
            }
            String bare = stripEnd(lower, ",;");
            for (String ending : STREET_ENDINGS) {
                if (bare.endsWith(ending) && (bare.length() > ending.length())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isCountry(String text) {
        return COUNTRIES.contains(stripEnd(text.trim(), ".,;").toLowerCase(Locale.ROOT));
    }

    private static boolean hasAny(List<Tesseract.Word> words, Set<String> set) {
        for (Tesseract.Word word : words) {
            String key = word.text.toLowerCase(Locale.ROOT).replace(".", "").replace(",", "");
            if (set.contains(key) || set.contains(stripEnd(word.text.toLowerCase(Locale.ROOT), ".,;:"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasCapitalSuffix(List<Tesseract.Word> words) {
        for (Tesseract.Word word : words) {
            if (COMPANY_CAPITAL_SUFFIXES.contains(word.text.replace(".", "").replace(",", ""))) {
                return true;
            }
        }
        return false;
    }

    private static boolean couldBeCompany(List<Tesseract.Word> words) {
        String text = join(words);
        int letters = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                letters++;
            }
        }
        return (letters >= 2) && (digitCount(text) <= 2) && (words.size() <= 6)
                && (text.indexOf('@') < 0);
    }

    // ---- names ----

    /**
     * The name components of a segment, or null when it is not two or three capitalised words
     * (besides name prefixes and suffixes).
     */
    private static List<MocrBcrComponent> nameComponents(List<Tesseract.Word> words) {
        List<Tesseract.Word> clean = new ArrayList<Tesseract.Word>();
        boolean commaAfterFirst = false;
        for (int i = 0; i < words.size(); i++) {
            String text = words.get(i).text;
            int trail = text.length() - stripEnd(text, ",").length();
            if ((i == 0) && (trail > 0)) {
                commaAfterFirst = true;
            }
            if (trail < text.length()) {
                clean.add(words.get(i).trim(0, trail));
            }
        }
        int start = 0;
        while ((start < clean.size()) && isNameAffix(clean.get(start).text, NAME_PREFIXES)) {
            start++;
        }
        int end = clean.size();
        while ((end > start) && isNameAffix(clean.get(end - 1).text, NAME_SUFFIXES)) {
            end--;
        }
        List<Tesseract.Word> core = clean.subList(start, end);
        if ((core.size() < 2) || (core.size() > 3)) {
            return null;
        }
        for (int i = 0; i < core.size(); i++) {
            String text = core.get(i).text;
            // Initials ("J.") may stand for the first or middle name, not the last.
            boolean last = i == core.size() - 1;
            boolean fits = NAME_WORD.matcher(text).matches()
                    && !(last && INITIAL.matcher(text).matches());
            if (!fits || (digitCount(text) > 0)) {
                return null;
            }
        }
        List<MocrBcrComponent> components = new ArrayList<MocrBcrComponent>();
        if (start > 0) {
            components.add(component(ComponentType.EXTRA_NAME, clean.subList(0, start)));
        }
        if ((core.size() == 2) && commaAfterFirst && (start == 0)) {
            components.add(component(ComponentType.LAST_NAME, core.subList(0, 1)));
            components.add(component(ComponentType.FIRST_NAME, core.subList(1, 2)));
        } else {
            components.add(component(ComponentType.FIRST_NAME, core.subList(0, 1)));
            if (core.size() == 3) {
                components.add(component(ComponentType.MIDDLE_NAME, core.subList(1, 2)));
            }
            components.add(component(ComponentType.LAST_NAME, core.subList(core.size() - 1, core.size())));
        }
        if (end < clean.size()) {
            components.add(component(ComponentType.EXTRA_NAME, clean.subList(end, clean.size())));
        }
        return components;
    }

    private static boolean isNameAffix(String text, Set<String> affixes) {
        return affixes.contains(stripEnd(text, ".").toLowerCase(Locale.ROOT));
    }

    // ---- addresses ----

    /**
     * Splits the address lines at commas into parts and sorts each part into components. One
     * component per type; parts of the same type become its lines.
     */
    private static List<MocrBcrComponent> addressComponents(List<Segment> group) {
        List<List<Tesseract.Word>> parts = new ArrayList<List<Tesseract.Word>>();
        for (Segment segment : group) {
            List<Tesseract.Word> part = new ArrayList<Tesseract.Word>();
            for (Tesseract.Word word : segment.value) {
                String text = word.text;
                int trail = text.length() - stripEnd(text, ",;").length();
                if (trail < text.length()) {
                    part.add(word.trim(0, trail));
                }
                if ((trail > 0) && !part.isEmpty()) {
                    parts.add(part);
                    part = new ArrayList<Tesseract.Word>();
                }
            }
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }

        Map<ComponentType, List<List<Tesseract.Word>>> sorted =
                new EnumMap<ComponentType, List<List<Tesseract.Word>>>(ComponentType.class);
        for (List<Tesseract.Word> part : parts) {
            String text = join(part);
            if (isCountry(text)) {
                put(sorted, ComponentType.COUNTRY, part);
            } else if (isStreet(part)) {
                put(sorted, ComponentType.STREET_ADDRESS, part);
            } else if (sortPostcodePart(part, sorted)) {
                // Postcode with its city and region.
            } else if ((part.size() == 1) && REGION.matcher(text).matches()) {
                put(sorted, ComponentType.REGION, part);
            } else if (sorted.containsKey(ComponentType.STREET_ADDRESS)
                    && !sorted.containsKey(ComponentType.CITY)) {
                put(sorted, ComponentType.CITY, part);
            } else if (sorted.containsKey(ComponentType.CITY)
                    && !sorted.containsKey(ComponentType.REGION)) {
                put(sorted, ComponentType.REGION, part);
            } else {
                put(sorted, ComponentType.STREET_ADDRESS, part);
            }
        }

        List<MocrBcrComponent> components = new ArrayList<MocrBcrComponent>();
        ComponentType[] order = {ComponentType.STREET_ADDRESS, ComponentType.CITY,
                ComponentType.REGION, ComponentType.ZIP_CODE, ComponentType.COUNTRY};
        for (ComponentType type : order) {
            List<List<Tesseract.Word>> typeParts = sorted.get(type);
            if (typeParts != null) {
                List<MocrTextLine> textLines = new ArrayList<MocrTextLine>();
                for (List<Tesseract.Word> part : typeParts) {
                    textLines.add(Tesseract.textLine(part));
                }
                components.add(new MocrBcrComponent(type, textLines));
            }
        }
        return components;
    }

    private static boolean isStreet(List<Tesseract.Word> part) {
        String text = join(part);
        if (PO_BOX.matcher(text + " ").find()) {
            return true;
        }
        if (hasStreetWord(part) && (digitCount(text) > 0 || part.size() > 1)) {
            return true;
        }
        return (part.size() >= 2) && HOUSE_NUMBER.matcher(part.get(0).text).matches()
                && Character.isLetter(part.get(1).text.charAt(0));
    }

    /**
     * Sorts a part holding a postcode: "City ST 12345", "ST 12345", "City SW1A 1AA",
     * "10115 City", "City 10115" or a postcode alone. Returns false when there is no postcode.
     */
    private static boolean sortPostcodePart(List<Tesseract.Word> part,
            Map<ComponentType, List<List<Tesseract.Word>>> sorted) {
        int size = part.size();
        String last = part.get(size - 1).text;
        if ((size >= 2) && ZIP.matcher(last).matches()
                && part.get(size - 2).text.matches("[A-Z]{2}")) {
            putIfAny(sorted, ComponentType.CITY, part.subList(0, size - 2));
            put(sorted, ComponentType.REGION, part.subList(size - 2, size - 1));
            put(sorted, ComponentType.ZIP_CODE, part.subList(size - 1, size));
            return true;
        }
        if (size >= 2) {
            String before = part.get(size - 2).text;
            if ((UK_OUTWARD.matcher(before).matches() && UK_INWARD.matcher(last).matches())
                    || (CANADA_FIRST.matcher(before).matches() && CANADA_SECOND.matcher(last).matches())) {
                putIfAny(sorted, ComponentType.CITY, part.subList(0, size - 2));
                put(sorted, ComponentType.ZIP_CODE, part.subList(size - 2, size));
                return true;
            }
        }
        if (ZIP.matcher(part.get(0).text).matches()) {
            put(sorted, ComponentType.ZIP_CODE, part.subList(0, 1));
            putIfAny(sorted, ComponentType.CITY, part.subList(1, size));
            return true;
        }
        if (ZIP.matcher(last).matches()) {
            putIfAny(sorted, ComponentType.CITY, part.subList(0, size - 1));
            put(sorted, ComponentType.ZIP_CODE, part.subList(size - 1, size));
            return true;
        }
        return false;
    }

    private static void put(Map<ComponentType, List<List<Tesseract.Word>>> sorted,
            ComponentType type, List<Tesseract.Word> words) {
        List<List<Tesseract.Word>> parts = sorted.get(type);
        if (parts == null) {
            parts = new ArrayList<List<Tesseract.Word>>();
            sorted.put(type, parts);
        }
        parts.add(new ArrayList<Tesseract.Word>(words));
    }

    private static void putIfAny(Map<ComponentType, List<List<Tesseract.Word>>> sorted,
            ComponentType type, List<Tesseract.Word> words) {
        if (!words.isEmpty()) {
            put(sorted, type, words);
        }
    }

    // ---- small helpers ----

    private static MocrBcrComponent component(ComponentType type, List<Tesseract.Word> words) {
        return new MocrBcrComponent(type, lines(words));
    }

    private static List<MocrTextLine> lines(List<Tesseract.Word> words) {
        List<MocrTextLine> lines = new ArrayList<MocrTextLine>();
        lines.add(Tesseract.textLine(words));
        return lines;
    }

    private static String join(List<Tesseract.Word> words) {
        StringBuilder text = new StringBuilder();
        for (Tesseract.Word word : words) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(word.text);
        }
        return text.toString();
    }

    private static int digitCount(String text) {
        int digits = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits++;
            }
        }
        return digits;
    }

    private static String stripEnd(String text, String characters) {
        int end = text.length();
        while ((end > 0) && (characters.indexOf(text.charAt(end - 1)) >= 0)) {
            end--;
        }
        return text.substring(0, end);
    }

    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    private static void putLabels(Label label, String... keys) {
        for (String key : keys) {
            LABELS.put(key, label);
        }
    }
}
