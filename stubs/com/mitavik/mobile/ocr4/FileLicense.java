// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4;

/**
 * A licence read from a file of a data source. The stand-in only keeps its arguments: it reads
 * no file, checks no signature and never throws.
 */
public class FileLicense extends License {
    private final DataSource dataSource;
    private final String fileName;
    private final String applicationId;

    public FileLicense(DataSource dataSource, String fileName, String applicationId) {
        this.dataSource = dataSource;
        this.fileName = fileName;
        this.applicationId = applicationId;
    }
}
