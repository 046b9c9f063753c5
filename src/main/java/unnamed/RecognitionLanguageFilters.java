/*
 * Shared factory for LanguagesState transforms: create returns a SelectLanguagesReducer over the
 * given languages, and createDefault returns the shared ResetStateReducer2 instance.
 */
package unnamed;

import java.util.List;

public final class RecognitionLanguageFilters {

    public static final RecognitionLanguageFilters INSTANCE = new RecognitionLanguageFilters();

    public final Ywa<LanguagesState, LanguagesState> create(List<? extends OcrLanguage> languages) {
        txa.byte_(languages, "languages");
        return new SelectLanguagesReducer(languages);
    }

    public final Ywa<LanguagesState, LanguagesState> createDefault() {
        return ResetStateReducer2.INSTANCE;
    }

}
