// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4;

/**
 * The recognition languages. The constant names are stored in preference keys
 * ("recognition_language.<Name>"), so they must not change.
 *
 * Each language has a data-file base name: the engine finds the language's data as
 * "patterns/<file name><patterns extension>" in a data source, which is where the app's
 * DownloadService puts a downloaded language (Korean: "/patterns/KoreanSpecific.mp3"). Each
 * language also has the code of the matching tesseract model, used when recognizing.
 */
public enum RecognitionLanguage {
    English("English", "eng"),
    Danish("Danish", "dan"),
    Dutch("Dutch", "nld"),
    Estonian("Estonian", "est"),
    Finnish("Finnish", "fin"),
    French("French", "fra"),
    German("German", "deu"),
    Greek("Greek", "ell"),
    Indonesian("Indonesian", "ind"),
    Italian("Italian", "ita"),
    Korean("KoreanSpecific", "kor"),
    Norwegian("Norwegian", "nor"),
    NorwegianBokmal("NorwegianBokmal", "nor"),
    NorwegianNynorsk("NorwegianNynorsk", "nor"),
    Polish("Polish", "pol"),
    Portuguese("Portuguese", "por"),
    PortugueseBrazilian("PortugueseBrazilian", "por"),
    Russian("Russian", "rus"),
    Spanish("Spanish", "spa"),
    Swedish("Swedish", "swe"),
    Turkish("Turkish", "tur"),
    Ukrainian("Ukrainian", "ukr"),
    Czech("Czech", "ces"),
    Japanese("Japanese", "jpn"),
    ChineseSimplified("ChineseSimplified", "chi_sim"),
    ChineseTraditional("ChineseTraditional", "chi_tra");

    private final String fileName;
    private final String tesseractCode;

    RecognitionLanguage(String fileName, String tesseractCode) {
        this.fileName = fileName;
        this.tesseractCode = tesseractCode;
    }

    /**
     * The base name of the language's data file, without folder or extension.
     */
    public String getFileName() {
        return fileName;
    }

    String getTesseractCode() {
        return tesseractCode;
    }
}
