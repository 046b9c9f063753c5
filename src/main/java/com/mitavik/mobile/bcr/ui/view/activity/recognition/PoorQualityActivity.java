/*
 * Shows the screen reached when recognition of a captured card gives a poor result. It loads a
 * preview of the captured image and fills the title, description and language hint from the reason
 * in the presenter's view state. It then finishes with a result chosen by which exit the user
 * takes. The request extra is read three times: in createPresenter, in onCreate and in onResume.
 * Each read throws if the extra is missing. The presenter's scope stays open until the activity
 * really finishes, and the navigator is registered only between onResumeFragments and onPause.
 */
package com.mitavik.mobile.bcr.ui.view.activity.recognition;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;
import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import unnamed.AnalyticsTracker;
import unnamed.CardPreDrawListener;
import unnamed.ChangeLanguagesClickListener;
import unnamed.ChosenLanguagesClickListener;
import kotlin.collections.CollectionsKt;
import unnamed.ContinueClickListener;
import unnamed.InteractorFactory;
import unnamed.LanguageNameTransform;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.NavigationHolder;
import com.mitavik.mobile.ocr4.RecognitionLanguage;
import unnamed.ParamsModule;
import unnamed.PoorQualityPresenter;
import unnamed.PoorQualityView;
import unnamed.PoorQualityViewState;
import unnamed.RecaptureClickListener;
import unnamed.PoorQualityRequest;
import toothpick.Scope;
import unnamed.AppNavigator;
import unnamed.ScreenViewEvent;
import unnamed.SessionHelper;
import toothpick.Toothpick;
import com.mitavik.mobile.bcr.utils.ViewUtils;

/**
 * All three exits return RESULT_OK, and the caller tells them apart only by the Intent action.
 * Back press returns RESULT_CANCELED with no Intent.
 */
public final class PoorQualityActivity extends MvpAppCompatActivity implements PoorQualityView {
    /**
     * Intent actions that tell the caller which exit was taken; each exit puts its action on the
     * result Intent.
     */
    private static final String ACTION_CONTINUE = "com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity.ACTION_CONTINUE";
    private static final String ACTION_RECAPTURE = "com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity.ACTION_RECAPTURE";
    private static final String ACTION_RECOGNIZE_AGAIN = "com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity.ACTION_RECOGNIZE_AGAIN";
    /**
     * Extra key holding the PoorQualityRequest that newIntent puts on the launch Intent.
     */
    private static final String EXTRA_PARAMS = "params";

    public static final Companion Companion = new Companion();

    /**
     * Filled by the MVP library from createPresenter, not by Toothpick.
     */
    @InjectPresenter
    public PoorQualityPresenter presenter;
    /**
     * Injected from ROOT_SCOPE in onCreate, so it is set before any click listener or onResume can
     * use it.
     */
    @Inject
    public AnalyticsTracker analyticsInteractor;
    /**
     * Copied from the request in onCreate; onStart also needs a non-null imageUri before it
     * reloads the preview.
     */
    public Uri imageUri;
    public int rotation;
    /**
     * Last bitmap handed to the preview, or null when loading failed; onStart checks whether it
     * has been recycled.
     */
    public Bitmap cardBitmap;
    /**
     * Created on the first findCachedView call. Keys are view ids.
     */
    public HashMap viewCache;
    /**
     * Resolved on the first getInteractor() call, which casts the value to AppNavigator.
     */
    public final Lazy interactorLazy = LazyKt.lazy(new InteractorFactory(this));

    public final PoorQualityPresenter getPresenter() {
        return presenter;
    }

    /**
     * Tracks the click before the result is set; supportFinishAfterTransition finishes after any
     * return transition instead of closing at once.
     */
    public final void onContinueClicked() {
        analyticsInteractor.trackContinueClicked();
        setResult(RESULT_OK, new Intent(ACTION_CONTINUE));
        supportFinishAfterTransition();
    }

    public final void onRecaptureClicked() {
        analyticsInteractor.trackRecaptureClicked();
        setResult(RESULT_OK, new Intent(ACTION_RECAPTURE));
        supportFinishAfterTransition();
    }

    /**
     * Opens BAD_QUALITY_SCOPE as a child of ROOT_SCOPE and installs the request there through
     * ParamsModule, so the presenter can be built from that scope. A missing extra throws
     * IllegalArgumentException here, before any presenter exists.
     */
    @ProvidePresenter
    public final PoorQualityPresenter createPresenter() {
        Parcelable parcelableExtra = getIntent().getParcelableExtra(EXTRA_PARAMS);
        if (parcelableExtra == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        PoorQualityRequest params = (PoorQualityRequest) parcelableExtra;
        Scope scope = Toothpick.openScopes("ROOT_SCOPE", "BAD_QUALITY_SCOPE");
        scope.installModules(new ParamsModule(params));
        return scope.getInstance(PoorQualityPresenter.class);
    }

    /**
     * Used when no text was found: no language hint applies, so the chosen-languages line is
     * cleared and hidden along with the change-languages button.
     */
    public final void showNotFoundState() {
        TextView textView = (TextView) findCachedView(R.id.titleView);
        textView.setText(R.string.activity_bad_quality_title_reason_text_not_found);
        textView = (TextView) findCachedView(R.id.descriptionView);
        textView.setText(R.string.activity_bad_quality_description_reason_text_not_found);
        TextView chosenLanguagesView = (TextView) findCachedView(R.id.chosenLanguagesView);
        chosenLanguagesView.setText(null);
        chosenLanguagesView = (TextView) findCachedView(R.id.chosenLanguagesView);
        ViewUtils.setVisible(chosenLanguagesView, false);
        Button changeLanguagesButton = (Button) findCachedView(R.id.changeLanguagesButton);
        ViewUtils.setVisible(changeLanguagesButton, false);
    }

    /**
     * Same layout changes as showNotFoundState, with only the two strings changed to the
     * unknown-reason texts.
     */
    public final void showUnknownState() {
        TextView textView = (TextView) findCachedView(R.id.titleView);
        textView.setText(R.string.activity_bad_quality_title_reason_unknown);
        textView = (TextView) findCachedView(R.id.descriptionView);
        textView.setText(R.string.activity_bad_quality_description_reason_unknown);
        TextView chosenLanguagesView = (TextView) findCachedView(R.id.chosenLanguagesView);
        chosenLanguagesView.setText(null);
        chosenLanguagesView = (TextView) findCachedView(R.id.chosenLanguagesView);
        ViewUtils.setVisible(chosenLanguagesView, false);
        Button changeLanguagesButton = (Button) findCachedView(R.id.changeLanguagesButton);
        ViewUtils.setVisible(changeLanguagesButton, false);
    }

    /**
     * Called by the presenter rather than by a button; the caller is expected to run recognition
     * again.
     */
    @Override
    public void recognizeAgain() {
        setResult(RESULT_OK, new Intent(ACTION_RECOGNIZE_AGAIN));
        supportFinishAfterTransition();
    }

    /**
     * Loads the image at imageUri, rotated by rotation, and shows the card only when a bitmap came
     * back. On success the bitmap is passed to a listener that runs at the frame's next pre-draw
     * pass, after layout has set its size. On failure the preview is reset.
     */
    public final void loadCardImage() {
        Bitmap bitmap = SessionHelper.loadBitmap((Context) this, imageUri, rotation);
        CardView cardView = (CardView) findCachedView(R.id.cardView);
        ViewUtils.setVisible(cardView, bitmap != null);
        cardBitmap = bitmap;
        if (bitmap != null) {
            FrameLayout cardFrameLayout = (FrameLayout) findCachedView(R.id.cardFrameLayout);
            ViewTreeObserver vto = cardFrameLayout.getViewTreeObserver();
            // A ViewTreeObserver that is no longer alive throws IllegalStateException when a
            // listener is added, so registration is skipped then.
            if (vto.isAlive()) {
                vto.addOnPreDrawListener(new CardPreDrawListener(cardFrameLayout, vto, this, bitmap));
            }
        } else {
            // Resets the preview to wrap_content and clears its image, so no size or bitmap from
            // an earlier load is left behind.
            ImageView imageView = (ImageView) findCachedView(R.id.businessCardImagePreview);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView = (ImageView) findCachedView(R.id.businessCardImagePreview);
            imageView.setLayoutParams(layoutParams);
            imageView = (ImageView) findCachedView(R.id.businessCardImagePreview);
            imageView.setImageBitmap(null);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, because super finishes the activity and the result must
        // already be in place.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the first findCachedView call; otherwise the lookups find
        // no views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poor_quality);
        Toothpick.inject(this, Toothpick.openScope("ROOT_SCOPE"));
        Parcelable parcelableExtra = getIntent().getParcelableExtra(EXTRA_PARAMS);
        if (parcelableExtra == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        PoorQualityRequest params = (PoorQualityRequest) parcelableExtra;
        imageUri = params.getImageUri();
        rotation = params.getRotation();
        loadCardImage();
        ((TextView) findCachedView(R.id.chosenLanguagesView)).setOnClickListener(new ChosenLanguagesClickListener(this));
        ((Button) findCachedView(R.id.changeLanguagesButton)).setOnClickListener(new ChangeLanguagesClickListener(this));
        ((Button) findCachedView(R.id.recaptureButton)).setOnClickListener(new RecaptureClickListener(this));
        ((Button) findCachedView(R.id.continueButton)).setOnClickListener(new ContinueClickListener(this));
    }

    /**
     * The scope is closed only when finishing. On a configuration change it stays open, so the
     * recreated activity reuses the same scope and request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            Toothpick.closeScope("BAD_QUALITY_SCOPE");
        }
    }

    @Override
    public void onPause() {
        // Clears the navigator set in onResumeFragments, so nothing navigates through this
        // activity while it is paused.
        NavigationHolder.Companion.getInstance().removeNavigator();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Parcelable parcelableExtra = getIntent().getParcelableExtra(EXTRA_PARAMS);
        if (parcelableExtra == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        PoorQualityRequest recognitionParams = (PoorQualityRequest) parcelableExtra;
        // A request with business cards is tracked as "Bad Quality Alert", and one without as
        // "Text Not Found Alert".
        String screenName = recognitionParams.hasBusinessCards() ? "Bad Quality Alert" : "Text Not Found Alert";
        String localClassName = getLocalClassName();
        analyticsInteractor.trackScreen(new ScreenViewEvent(this, screenName, localClassName));
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Registers the lazily created interactor. Every resume therefore registers the same
        // instance.
        NavigationHolder.Companion.getInstance().setNavigator(getInteractor());
    }

    @Override
    public void onStart() {
        super.onStart();
        Bitmap bitmap = cardBitmap;
        // Reload the preview if its bitmap was recycled while the activity was stopped
        if (bitmap != null && bitmap.isRecycled() && imageUri != null) {
            loadCardImage();
        }
    }

    /**
     * Picks the layout from the reason subtype. A reason of any other type leaves the views as
     * they are.
     */
    @Override
    public void showViewState(PoorQualityViewState viewState) {
        PoorQualityViewState.Reason reason = viewState.getReason();
        if (reason instanceof PoorQualityViewState.Reason.MaybeWrongLanguages) {
            showWrongLanguagesState(((PoorQualityViewState.Reason.MaybeWrongLanguages) reason).getLanguages());
        } else if (reason instanceof PoorQualityViewState.Reason.TextNotFound) {
            showNotFoundState();
        } else if (reason instanceof PoorQualityViewState.Reason.Unknown) {
            showUnknownState();
        }
    }

    /**
     * Shows the hint that the chosen languages may be wrong. The languages line and the
     * change-languages button are both made visible, each with its own click listener from
     * onCreate.
     */
    public final void showWrongLanguagesState(List<RecognitionLanguage> languages) {
        ((TextView) findCachedView(R.id.titleView)).setText(R.string.activity_bad_quality_title_reason_maybe_wrong_languages);
        ((TextView) findCachedView(R.id.descriptionView))
                .setText(R.string.activity_bad_quality_description_reason_maybe_wrong_languages);
        // Joins the language names using the default separator
        String languagesText = CollectionsKt.joinToString(languages, ", ", "", "", -1, "...",
                new LanguageNameTransform(this));
        // A limit of -1 means no truncation, so every language is joined with ", "; two languages
        // give "A, B" and never "...".
        TextView chosenLanguagesView = (TextView) findCachedView(R.id.chosenLanguagesView);
        chosenLanguagesView.setText(languagesText);
        chosenLanguagesView = (TextView) findCachedView(R.id.chosenLanguagesView);
        ViewUtils.setVisible(chosenLanguagesView, true);
        Button changeLanguagesButton = (Button) findCachedView(R.id.changeLanguagesButton);
        ViewUtils.setVisible(changeLanguagesButton, true);
    }

    public static final Intent createIntent(Context context, PoorQualityRequest params) {
        return Companion.newIntent(context, params);
    }

    /**
     * Casts the lazy value; the first call creates it through InteractorFactory.
     */
    public final AppNavigator getInteractor() {
        return (AppNavigator) interactorLazy.getValue();
    }

    // Looks up views by id once and caches them
    public View findCachedView(int id) {
        // The map is created on first use, so no lookup happens before setContentView unless a
        // caller forces one.
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        // A missing id stores null, which reads back as absent, so a failed lookup is tried again
        // on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Intent factory for starting this screen; it attaches the request under EXTRA_PARAMS.
     */
    public static final class Companion {
        public final Intent newIntent(Context context, PoorQualityRequest params) {
            return new Intent(context, PoorQualityActivity.class).putExtra(EXTRA_PARAMS, params);
        }
    }
}
