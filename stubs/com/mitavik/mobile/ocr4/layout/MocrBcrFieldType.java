// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4.layout;

/**
 * The kinds of business-card field.
 */
public enum MocrBcrFieldType {
    Phone,
    Fax,
    Mobile,
    Email,
    Web,
    Address,
    Name,
    Company,
    Job
}
