// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The engine singleton. It keeps the data sources it was created with and hands out
 * recognition managers.
 *
 * Languages available for business cards: every language built into the engine, that is all
 * but Korean, whose data the app downloads. Korean when either tesseract has its model (its code
 * is listed by "tesseract --list-langs") or one of the data sources holds its data file,
 * "patterns/" + getFileName() + the patterns extension (".mp3" in the app), as the app's
 * download puts it. A language is recognized with its tesseract model where one is installed,
 * else with tesseract's English model.
 */
public class Engine {
    private static Engine instance;

    private final List<DataSource> dataSources;
    private final DataFilesExtensions extensions;

    private Engine(List<DataSource> dataSources, DataFilesExtensions extensions) {
        this.dataSources = dataSources;
        this.extensions = extensions;
    }

    /**
     * Nothing to load: recognition runs in the tesseract process.
     */
    public static void loadNativeLibrary() {
    }

    /**
     * Creates the engine. The licence is not checked, so neither declared exception is thrown.
     */
    public static synchronized Engine createInstance(List<DataSource> dataSources, License license,
            DataFilesExtensions extensions) throws IOException, License.BadLicenseException {
        List<DataSource> sources = new ArrayList<DataSource>();
        if (dataSources != null) {
            sources.addAll(dataSources);
        }
        instance = new Engine(sources,
                (extensions != null) ? extensions : new DataFilesExtensions("", "", ""));
        return instance;
    }

    /**
     * The created engine, or null before createInstance.
     */
    public static synchronized Engine getInstance() {
        return instance;
    }

    public Set<RecognitionLanguage> getLanguagesAvailableForBcr() {
        Set<String> installed = Tesseract.installedLanguages();
        EnumSet<RecognitionLanguage> available = EnumSet.of(RecognitionLanguage.English);
        for (RecognitionLanguage language : RecognitionLanguage.values()) {
            if ((language != RecognitionLanguage.Korean)
                    || installed.contains(language.getTesseractCode()) || hasDataFile(language)) {
                available.add(language);
            }
        }
        return available;
    }

    public RecognitionManager getRecognitionManager(RecognitionConfiguration configuration) {
        return new RecognitionManager(configuration);
    }

    private boolean hasDataFile(RecognitionLanguage language) {
        String path = "patterns/" + language.getFileName() + extensions.patternsExtension;
        for (DataSource source : dataSources) {
            if ((source != null) && source.hasFile(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file-name extensions of the pattern, keyword and dictionary data files.
     */
    public static class DataFilesExtensions {
        private final String patternsExtension;
        private final String keywordsExtension;
        private final String dictionariesExtension;

        public DataFilesExtensions(String patternsExtension, String keywordsExtension,
                String dictionariesExtension) {
            this.patternsExtension = (patternsExtension != null) ? patternsExtension : "";
            this.keywordsExtension = keywordsExtension;
            this.dictionariesExtension = dictionariesExtension;
        }
    }
}
