// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4.layout;

/**
 * One recognized character. It is uncertain when tesseract's confidence in its word was low.
 */
public class MocrCharacter {
    private final char unicode;
    private final boolean uncertain;

    public MocrCharacter(char unicode, boolean uncertain) {
        this.unicode = unicode;
        this.uncertain = uncertain;
    }

    public char getUnicode() {
        return unicode;
    }

    public boolean isUncertain() {
        return uncertain;
    }
}
