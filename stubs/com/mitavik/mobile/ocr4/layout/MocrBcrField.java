// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One business-card field: its kind, its text lines (label words such as "Tel:" left out) and,
 * for names and addresses, its components.
 */
public class MocrBcrField {
    private final MocrBcrFieldType type;
    private final List<MocrTextLine> textLines;
    private final List<MocrBcrComponent> components;

    public MocrBcrField(MocrBcrFieldType type, List<MocrTextLine> textLines,
            List<MocrBcrComponent> components) {
        this.type = type;
        this.textLines = Collections.unmodifiableList(new ArrayList<MocrTextLine>(textLines));
        this.components = Collections.unmodifiableList(new ArrayList<MocrBcrComponent>(components));
    }

    public MocrBcrFieldType getType() {
        return type;
    }

    public List<MocrTextLine> getTextLines() {
        return textLines;
    }

    public List<MocrBcrComponent> getComponents() {
        return components;
    }
}
