package unnamed;

import android.content.Context;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells why the recognition (a share of certain characters under the editor's limit) found too
 * little: no card at all, or text in languages that may be wrong. Changing the languages opens
 * the language screen ("LANGUAGES"); coming back with other languages recognises the image again.
 */
@InjectViewState
public final class PoorQualityPresenter extends MvpPresenter<PoorQualityView> {
    private final Context context;
    private final PoorQualityRequest request;
    private List<RecognitionLanguage> languages;
    private boolean languagesOpened;

    public PoorQualityPresenter(Context context, PoorQualityRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    protected void onFirstViewAttach() {
        languages = new ArrayList<>(PreferenceUtils.getRecognitionLanguages(context));
        PoorQualityViewState.Reason reason;
        if (!request.hasBusinessCards()) {
            reason = new PoorQualityViewState.Reason.TextNotFound();
        } else if (languages.isEmpty()) {
            reason = new PoorQualityViewState.Reason.Unknown();
        } else {
            reason = new PoorQualityViewState.Reason.MaybeWrongLanguages(languages);
        }
        getViewState().showViewState(new PoorQualityViewState(reason));
    }

    @Override
    public void attachView(PoorQualityView view) {
        super.attachView(view);
        if (languagesOpened) {
            languagesOpened = false;
            if (!languages.equals(new ArrayList<>(PreferenceUtils.getRecognitionLanguages(context)))) {
                getViewState().recognizeAgain();
            }
        }
    }

    public final void onChangeLanguagesClicked() {
        languagesOpened = true;
        NavigationHolder.Companion.getInstance().getRouter().navigateTo("LANGUAGES");
    }
}
