package unnamed;

import android.content.Context;

import com.mitavik.mobile.bcr.utils.LanguageUtils;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.ArrayList;
import java.util.List;

/**
 * A recognition language as the camera's language panel shows it.
 */
public final class Language {
    private final RecognitionLanguage language;

    private Language(RecognitionLanguage language) {
        this.language = language;
    }

    /**
     * The languages chosen in the settings, in the engine's order.
     */
    public static List<Language> getSelected(Context context) {
        List<Language> languages = new ArrayList<>();
        for (RecognitionLanguage language : PreferenceUtils.getRecognitionLanguages(context)) {
            languages.add(new Language(language));
        }
        return languages;
    }

    public RecognitionLanguage getRecognitionLanguage() {
        return language;
    }

    public int getIconResId() {
        return LanguageUtils.getLanguageDrawableId(language);
    }
}
