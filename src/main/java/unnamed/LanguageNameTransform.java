package unnamed;

import android.content.Context;

import com.mitavik.mobile.bcr.utils.LanguageUtils;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import kotlin.jvm.functions.Function1;

/**
 * A recognition language's name for the screen: its string where LanguageUtils has one, else the
 * enum name with its words apart ("ChineseSimplified" is "Chinese Simplified").
 */
public final class LanguageNameTransform implements Function1<RecognitionLanguage, CharSequence> {
    private final Context context;

    public LanguageNameTransform(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence invoke(RecognitionLanguage language) {
        Integer nameId = LanguageUtils.languageNamesMap.get(language);
        if (nameId != null) {
            return context.getString(nameId);
        }
        return language.name().replaceAll("([a-z])([A-Z])", "$1 $2");
    }
}
