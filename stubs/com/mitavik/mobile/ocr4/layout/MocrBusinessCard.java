// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The result of recognizing a business card: its fields in reading order.
 */
public class MocrBusinessCard {
    private final List<MocrBcrField> fields;

    public MocrBusinessCard(List<MocrBcrField> fields) {
        this.fields = Collections.unmodifiableList(new ArrayList<MocrBcrField>(fields));
    }

    public List<MocrBcrField> getBcrFields() {
        return fields;
    }
}
