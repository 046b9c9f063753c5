// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data files packed in the app assets.
 */
public class AssetDataSource extends DataSource {
    private final AssetManager assets;

    public AssetDataSource(AssetManager assets) {
        this.assets = assets;
    }

    @Override
    boolean hasFile(String relativePath) {
        if (assets == null) {
            return false;
        }
        try {
            InputStream in = assets.open(relativePath);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
