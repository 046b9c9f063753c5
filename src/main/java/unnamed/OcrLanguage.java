/*
 * Pairs each supported language with its RecognitionLanguage constant and its Language constant
 * from the two imported libraries. One enum value then selects the same language in both. Values
 * are fixed at declaration and exposed only through getters.
 */
package unnamed;

import com.mitavik.mobile.ocr4.RecognitionLanguage;
import com.mitavik.mobile.rtr.Language;

public enum OcrLanguage {
    /**
     * Declaration order sets ordinal() and the order of values(). English is first, and Czech,
     * Japanese and the two Chinese entries come after Ukrainian. Reordering changes ordinals, not
     * the language pairs.
     */
    English(RecognitionLanguage.English, Language.English),
    Danish(RecognitionLanguage.Danish, Language.Danish),
    Dutch(RecognitionLanguage.Dutch, Language.Dutch),
    Estonian(RecognitionLanguage.Estonian, Language.Estonian),
    Finnish(RecognitionLanguage.Finnish, Language.Finnish),
    French(RecognitionLanguage.French, Language.French),
    German(RecognitionLanguage.German, Language.German),
    Greek(RecognitionLanguage.Greek, Language.Greek),
    Indonesian(RecognitionLanguage.Indonesian, Language.Indonesian),
    Italian(RecognitionLanguage.Italian, Language.Italian),
    Korean(RecognitionLanguage.Korean, Language.Korean),
    NorwegianBokmal(RecognitionLanguage.NorwegianBokmal, Language.NorwegianBokmal),
    NorwegianNynorsk(RecognitionLanguage.NorwegianNynorsk, Language.NorwegianNynorsk),
    Polish(RecognitionLanguage.Polish, Language.Polish),
    Portuguese(RecognitionLanguage.Portuguese, Language.Portuguese),
    PortugueseBrazilian(RecognitionLanguage.PortugueseBrazilian, Language.PortugueseBrazilian),
    Russian(RecognitionLanguage.Russian, Language.Russian),
    Spanish(RecognitionLanguage.Spanish, Language.Spanish),
    Swedish(RecognitionLanguage.Swedish, Language.Swedish),
    Turkish(RecognitionLanguage.Turkish, Language.Turkish),
    Ukrainian(RecognitionLanguage.Ukrainian, Language.Ukrainian),
    Czech(RecognitionLanguage.Czech, Language.Czech),
    Japanese(RecognitionLanguage.Japanese, Language.Japanese),
    ChineseSimplified(RecognitionLanguage.ChineseSimplified, Language.ChineseSimplified),
    ChineseTraditional(RecognitionLanguage.ChineseTraditional, Language.ChineseTraditional);
    
    /**
     * Constant from the rtr package; the constructor's second argument.
     */
    public final Language language;
    /**
     * Constant from the ocr4 package; the constructor's first argument.
     */
    public final RecognitionLanguage recognitionLanguage;

    /**
     * Recognition constant first, language constant second, matching every entry above.
     */
    private OcrLanguage(RecognitionLanguage recognitionLanguage, Language language) {
        this.recognitionLanguage = recognitionLanguage;
        this.language = language;
    }

    public final RecognitionLanguage getRecognitionLanguage() {
        return this.recognitionLanguage;
    }

    public final Language getLanguage() {
        return this.language;
    }
}
