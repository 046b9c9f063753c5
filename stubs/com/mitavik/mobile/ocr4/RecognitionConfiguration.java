// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4;

import java.util.EnumSet;

/**
 * Settings for one recognition. Only the languages change what tesseract does; the image
 * resolution and the processing options are kept but not used.
 */
public class RecognitionConfiguration {
    private int imageResolution;
    private int imageProcessingOptions;
    private EnumSet<RecognitionLanguage> recognitionLanguages = EnumSet.of(RecognitionLanguage.English);

    public RecognitionConfiguration() {
    }

    public void setImageResolution(int imageResolution) {
        this.imageResolution = imageResolution;
    }

    public void setRecognitionLanguages(EnumSet<RecognitionLanguage> languages) {
        if ((languages == null) || languages.isEmpty()) {
            recognitionLanguages = EnumSet.of(RecognitionLanguage.English);
        } else {
            recognitionLanguages = EnumSet.copyOf(languages);
        }
    }

    public void setImageProcessingOptions(int imageProcessingOptions) {
        this.imageProcessingOptions = imageProcessingOptions;
    }

    EnumSet<RecognitionLanguage> getRecognitionLanguages() {
        return EnumSet.copyOf(recognitionLanguages);
    }
}
