// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A part of a name or address field, such as the first name or the city.
 */
public class MocrBcrComponent {

    public enum ComponentType {
        ZIP_CODE,
        COUNTRY,
        REGION,
        CITY,
        STREET_ADDRESS,
        FIRST_NAME,
        MIDDLE_NAME,
        LAST_NAME,
        EXTRA_NAME
    }

    private final ComponentType type;
    private final List<MocrTextLine> textLines;

    public MocrBcrComponent(ComponentType type, List<MocrTextLine> textLines) {
        this.type = type;
        this.textLines = Collections.unmodifiableList(new ArrayList<MocrTextLine>(textLines));
    }

    public ComponentType getType() {
        return type;
    }

    public List<MocrTextLine> getTextLines() {
        return textLines;
    }
}
