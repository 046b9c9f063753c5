// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4;

/**
 * A place the engine looks for language data files: the app assets or a folder.
 */
public abstract class DataSource {

    /**
     * Tells whether the source holds the file at the given path, relative to its root
     * (for example "patterns/KoreanSpecific.mp3").
     */
    abstract boolean hasFile(String relativePath);
}
