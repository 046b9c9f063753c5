package unnamed;

/**
 * Reads a card's data from the text of a scanned code (MecardParser: the MECARD format).
 */
public interface CardParser {
    boolean isMecard(String text);

    String parseNote(String text);
}
