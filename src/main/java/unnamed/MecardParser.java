/*
 * Reads the NOTE field from text that starts with MECARD. It returns null when the prefix, the
 * NOTE: tag or a following semicolon is missing.
 */
package unnamed;

public class MecardParser implements CardParser {
    @Override
    public boolean isMecard(String text) {
        return text.startsWith("MECARD");
    }

    @Override
    public String parseNote(String text) {
        if (!isMecard(text)) {
            return null;
        }
        final int noteTagStart = text.indexOf("NOTE:");
        if (noteTagStart == -1) {
            return null;
        }
        // 5 is the length of "NOTE:". For "MECARD:N:A;NOTE:hi;;" the tag is at 11 and the note
        // runs from 16 to the ';' at 18, giving "hi". "NOTE:;" gives an empty string.
        final int noteStart = noteTagStart + 5;
        final int noteEnd = text.indexOf(";", noteStart);
        if (noteEnd == -1 || noteStart > noteEnd) {
            return null;
        }
        return text.substring(noteStart, noteEnd);
    }
}
