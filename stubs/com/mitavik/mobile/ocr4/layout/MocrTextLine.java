// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4.layout;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One line of text (or the part of a line that makes a field or component) with its box in
 * image pixels.
 */
public class MocrTextLine {
    private final List<MocrCharacter> characters;
    private final Rect rect;

    public MocrTextLine(List<MocrCharacter> characters, Rect rect) {
        this.characters = Collections.unmodifiableList(new ArrayList<MocrCharacter>(characters));
        this.rect = rect;
    }

    public Collection<MocrCharacter> getCharacters() {
        return characters;
    }

    /**
     * The line's box, or null when it is not known.
     */
    public Rect getRect() {
        return rect;
    }
}
