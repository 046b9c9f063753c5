// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4;

/**
 * A licence handed to the engine. The stand-in checks none.
 */
public abstract class License {

    /**
     * Declared so callers can catch it; the stand-in never throws it.
     */
    public static class BadLicenseException extends Exception {
        private static final long serialVersionUID = 1L;

        public BadLicenseException(String message) {
            super(message);
        }
    }
}
