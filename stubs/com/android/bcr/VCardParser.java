// Stand-in for the app's vCard library (com.android.bcr), which is not published: the vCard work
// is handed on to ez-vcard. Written from the app's callers (VCardHelper) only.
package com.android.bcr;

import com.android.bcr.exception.VCardException;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.scribe.RawPropertyScribe;
import ezvcard.io.text.VCardReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a stream of vCards and hands each one, as a {@link VCardEntry}, to the interpreters added
 * with {@link #addInterpreter}.
 *
 * <p>The stream is read line by line and cut into top-level BEGIN/END blocks; each BEGIN:VCARD
 * block is read by ez-vcard (any version it knows) as soon as it ends, so only one card is held in
 * memory. Other top-level blocks - the app's BEGIN:CATEGORY / BEGIN:LOCATION blocks that
 * VCardHelper's export puts after the cards - are skipped; once every vCard has been handed on,
 * {@link VCardException} reports them, which is how VCardHelper.importAll knows to read those
 * blocks itself. The text is read as UTF-8 (the encoding of the app's export); a byte order mark
 * is skipped, and a UTF-16 one switches to UTF-16.
 */
public abstract class VCardParser {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final List<VCardEntryConstructor> mInterpreters = new ArrayList<VCardEntryConstructor>();
    private volatile boolean mCanceled;

    VCardParser() {
    }

    public void addInterpreter(VCardEntryConstructor interpreter) {
        if (interpreter != null) {
            mInterpreters.add(interpreter);
        }
    }

    /**
     * Stops parsing: no entry is handed on after the one being handled, and parse() returns
     * without an exception. May be called from a handler or another thread; it stays in force for
     * this parser.
     */
    public void cancel() {
        mCanceled = true;
    }

    /** The version assumed for a vCard that has no VERSION line. */
    abstract VCardVersion getDefaultVersion();

    /**
     * Reads the whole stream (it is not closed). Handlers get onStart, then onEntryCreated for
     * each vCard in file order, then onEnd.
     *
     * @throws IOException   when the stream cannot be read
     * @throws VCardException after the last entry, when the stream held more than vCards (see the
     *                        class comment), a vCard without END:VCARD, a vCard that could not be
     *                        read, or text and no vCard at all
     */
    public void parse(InputStream is) throws IOException, VCardException {
        if (is == null) {
            throw new IOException("no input stream");
        }
        BufferedReader reader = new BufferedReader(openReader(is));
        List<String> problems = new ArrayList<String>();

        for (VCardEntryConstructor interpreter : mInterpreters) {
            interpreter.start();
        }

        int depth = 0;
        boolean inVCard = false;
        boolean text = false;
        int vcards = 0;
        StringBuilder chunk = null;
        String line;
        while (!mCanceled && (line = reader.readLine()) != null) {
            boolean continuation = line.length() > 0
                    && (line.charAt(0) == ' ' || line.charAt(0) == '\t');
            String[] marker = continuation ? null : beginOrEnd(line);
            if (depth == 0) {
                if (marker != null && marker[0].equals("BEGIN")) {
                    depth = 1;
                    inVCard = marker[1].equals("VCARD");
                    if (inVCard) {
                        chunk = new StringBuilder();
                        chunk.append(line).append("\r\n");
                    } else if (!problems.contains("BEGIN:" + marker[1])) {
                        problems.add("BEGIN:" + marker[1]);
                    }
                } else if (line.trim().length() > 0) {
                    text = true;
                }
                continue;
            }
            if (inVCard) {
                chunk.append(line).append("\r\n");
            }
            if (marker != null) {
                if (marker[0].equals("BEGIN")) {
                    depth++;
                } else if (--depth == 0) {
                    if (inVCard) {
                        vcards++;
                        readVCards(chunk.toString(), problems);
                        chunk = null;
                    }
                    inVCard = false;
                }
            }
        }
        if (!mCanceled && depth > 0 && inVCard) {
            vcards++;
            problems.add("vCard without END:VCARD");
            readVCards(chunk.toString(), problems);
        }

        for (VCardEntryConstructor interpreter : mInterpreters) {
            interpreter.end();
        }
        if (mCanceled) {
            return;
        }
        if (vcards == 0 && text) {
            problems.add("no vCard found");
        }
        if (!problems.isEmpty()) {
            throw new VCardException("Not only vCards in the input: " + problems);
        }
    }

    /** Reads one top-level BEGIN:VCARD block with ez-vcard and hands on what it gives. */
    private void readVCards(String text, List<String> problems) {
        List<VCard> cards;
        try {
            VCardReader reader = new VCardReader(text, getDefaultVersion());
            // Read as plain text, so the value comes back exactly as it was written.
            reader.registerScribe(new RawPropertyScribe("BDAY"));
            reader.registerScribe(new RawPropertyScribe("ANNIVERSARY"));
            reader.registerScribe(new RawPropertyScribe("GEO"));
            reader.setDefaultQuotedPrintableCharset(UTF8);
            cards = reader.readAll();
        } catch (IOException e) {
            problems.add("unreadable vCard: " + e);
            return;
        } catch (RuntimeException e) {
            problems.add("unreadable vCard: " + e);
            return;
        }
        if (cards.isEmpty()) {
            problems.add("unreadable vCard");
        }
        for (VCard card : cards) {
            for (VCardEntryConstructor interpreter : mInterpreters) {
                if (mCanceled) {
                    return;
                }
                VCardEntry entry;
                try {
                    entry = interpreter.createEntry(card);
                } catch (RuntimeException e) {
                    problems.add("vCard not mapped: " + e);
                    continue;
                }
                interpreter.entryCreated(entry);
            }
        }
    }

    /** {"BEGIN"|"END", upper-case component name} for a BEGIN/END line, else null. */
    private static String[] beginOrEnd(String line) {
        int colon = line.indexOf(':');
        if (colon <= 0) {
            return null;
        }
        String name = line.substring(0, colon).trim();
        boolean begin = name.equalsIgnoreCase("BEGIN");
        if (!begin && !name.equalsIgnoreCase("END")) {
            return null;
        }
        String component = line.substring(colon + 1).trim().toUpperCase(Locale.US);
        if (component.length() == 0) {
            return null;
        }
        return new String[]{begin ? "BEGIN" : "END", component};
    }

    /** A reader over the stream: UTF-8, or what a byte order mark says (the mark is skipped). */
    private static Reader openReader(InputStream is) throws IOException {
        PushbackInputStream in = new PushbackInputStream(is, 3);
        byte[] head = new byte[3];
        int count = 0;
        while (count < 3) {
            int n = in.read(head, count, 3 - count);
            if (n < 0) {
                break;
            }
            count += n;
        }
        int b0 = count > 0 ? head[0] & 0xff : -1;
        int b1 = count > 1 ? head[1] & 0xff : -1;
        int b2 = count > 2 ? head[2] & 0xff : -1;
        if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF) {
            return new InputStreamReader(in, UTF8);
        }
        if (b0 == 0xFE && b1 == 0xFF) {
            if (count > 2) {
                in.unread(head, 2, count - 2);
            }
            return new InputStreamReader(in, Charset.forName("UTF-16BE"));
        }
        if (b0 == 0xFF && b1 == 0xFE) {
            if (count > 2) {
                in.unread(head, 2, count - 2);
            }
            return new InputStreamReader(in, Charset.forName("UTF-16LE"));
        }
        if (count > 0) {
            in.unread(head, 0, count);
        }
        return new InputStreamReader(in, UTF8);
    }
}
