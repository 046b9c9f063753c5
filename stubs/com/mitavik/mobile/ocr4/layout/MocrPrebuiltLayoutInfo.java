// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Opaque to the app: the text lines found before they are sorted into fields.
 */
public class MocrPrebuiltLayoutInfo {
    private final List<MocrTextLine> lines;

    public MocrPrebuiltLayoutInfo(List<MocrTextLine> lines) {
        this.lines = new ArrayList<MocrTextLine>(lines);
    }
}
