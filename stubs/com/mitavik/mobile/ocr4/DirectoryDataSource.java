// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4;

import java.io.File;

/**
 * Data files in a folder, such as the one the app downloads language files to.
 */
public class DirectoryDataSource extends DataSource {
    private final String path;

    public DirectoryDataSource(String path) {
        this.path = path;
    }

    @Override
    boolean hasFile(String relativePath) {
        return (path != null) && new File(path, relativePath).isFile();
    }
}
