/*
 * Runs the onboarding pager as an MVP view. OnboardingPresenter pushes OnboardingViewState objects
 * into showState. showState swaps the adapter's pages, selects the current page and shows or hides
 * the indicator, the next, done and analytics buttons and the accepted-analytics text. Page
 * changes and the primary and secondary actions go back to the presenter. The buttons get click
 * listener objects built with this activity. onCreate must build the adapter before any showState
 * call, because showState throws while the adapter is null. All views are reached through
 * findCachedView, and the navigator sits in the shared NavigationHolder only while fragments are
 * resumed.
 */
package com.mitavik.mobile.bcr.ui.view.activity.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.view.widget.HorizontalCirclePageIndicator;
import com.arellomobile.mvp.MvpAppCompatActivity;

import java.util.HashMap;

import unnamed.AnalyticsTracker;
import unnamed.AppNavigator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DevicePropertiesInteractor;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.NavigationHolder;
import unnamed.OnboardingAcceptAnalyticsClickListener;
import unnamed.OnboardingDoneClickListener;
import unnamed.OnboardingNavigatorFactory;
import unnamed.OnboardingNextClickListener;
import unnamed.OnboardingPageFragment;
import unnamed.OnboardingPagerAdapter;
import unnamed.OnboardingPresenter;
import unnamed.OnboardingSkipAnalyticsClickListener;
import unnamed.OnboardingView;
import unnamed.OnboardingViewState;
import unnamed.ScreenViewEvent;
import toothpick.Scope;
import toothpick.Toothpick;
import android.support.v4.app.FragmentManager;
import com.mitavik.mobile.bcr.utils.ViewUtils;

import javax.inject.Inject;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

public final class OnboardingActivity extends MvpAppCompatActivity implements OnboardingView, ViewPager.OnPageChangeListener, OnboardingPageFragment.Listener {

    @InjectPresenter
    public OnboardingPresenter presenter;

    @Inject
    public DevicePropertiesInteractor devicePropertiesInteractor;

    /**
     * Built from this activity on the first getNavigator call, in onResumeFragments.
     */
    public final Lazy navigatorLazy = LazyKt.lazy(new OnboardingNavigatorFactory(this));

    /**
     * Created in onCreate. showState throws an uninitialized-property exception if it is still
     * null.
     */
    public OnboardingPagerAdapter adapter;

    /**
     * Maps view ids to views for findCachedView. It stays null until the first lookup.
     */
    public HashMap viewCache;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createIntent(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return new Intent(context, OnboardingActivity.class);
        }
    }

    public final AppNavigator getNavigator() {
        return (AppNavigator) navigatorLazy.getValue();
    }

    /**
     * Throws instead of returning null when the MVP library has not yet set the presenter.
     */
    public final OnboardingPresenter getPresenter() {
        OnboardingPresenter onboardingPresenter = this.presenter;
        if (onboardingPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        return onboardingPresenter;
    }

    // Looks up a view by id once and caches it
    public View findCachedView(int i) {
        // The map is created lazily here, so nothing is allocated until onCreate first asks for a
        // view.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A missing view is stored as null and looked up again on every call.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onPrimaryAction() {
        OnboardingPresenter onboardingPresenter = this.presenter;
        if (onboardingPresenter != null) {
            onboardingPresenter.onPrimaryAction();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    @Override
    public void onPageSelected(int i) {
        OnboardingPresenter onboardingPresenter = this.presenter;
        if (onboardingPresenter != null) {
            // The presenter also sees selections made by setCurrentItem in showState, not only
            // swipes, because this activity is the pager's change listener.
            onboardingPresenter.onPageSelected(i);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    @Override
    public void onPause() {
        // Removing the navigator here and setting it again in onResumeFragments keeps the holder
        // tied to this screen only while it is resumed.
        NavigationHolder.Companion.getInstance().removeNavigator();
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        NavigationHolder.Companion.getInstance().setNavigator(getNavigator());
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Injection comes before applyOrientationPolicy, which throws if
        // devicePropertiesInteractor is unset.
        Toothpick.inject(this, Toothpick.openScope("ROOT_SCOPE"));
        applyOrientationPolicy();
        super.onCreate(bundle);
        setContentView(R.layout.activity_intro);
        Object adapterCompanion = OnboardingPagerAdapter.Companion;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
        // The adapter gets the activity's support FragmentManager, so its page fragments belong to
        // this activity.
        this.adapter = new OnboardingPagerAdapter(supportFragmentManager);
        ViewPager viewPager = (ViewPager) findCachedView(R.id.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(viewPager, "viewPager");
        // Keeps one page on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(1);
        OnboardingPagerAdapter pagerAdapter = this.adapter;
        if (pagerAdapter != null) {
            viewPager.setAdapter(pagerAdapter);
            // Registering this activity routes every selection change to onPageSelected and so to
            // the presenter.
            viewPager.addOnPageChangeListener(this);
            ((HorizontalCirclePageIndicator) findCachedView(R.id.pageIndicator)).setViewPager(viewPager);
            ((ImageView) findCachedView(R.id.nextButton)).setOnClickListener(new OnboardingNextClickListener(this));
            ((AppCompatButton) findCachedView(R.id.doneButton)).setOnClickListener(new OnboardingDoneClickListener(this));
            ((AppCompatButton) findCachedView(R.id.skipAnalyticsButton)).setOnClickListener(new OnboardingSkipAnalyticsClickListener(this));
            ((AppCompatButton) findCachedView(R.id.acceptAnalyticsButton)).setOnClickListener(new OnboardingAcceptAnalyticsClickListener(this));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    @Override
    public void showTooFewLanguagesToast() {
        // The toast is centred on screen instead of sitting at the default bottom position.
        Toast makeText = Toast.makeText(this, R.string.toast_text_too_low_languages, Toast.LENGTH_SHORT);
        makeText.setGravity(Gravity.CENTER, 0, 0);
        makeText.show();
    }

    @Override
    public void showState(OnboardingViewState onboardingViewState) {
        Intrinsics.checkParameterIsNotNull(onboardingViewState, "state");
        // The indicator is updated from the same state before the pages are swapped.
        updatePageIndicator(onboardingViewState);
        OnboardingPagerAdapter pagerAdapter = this.adapter;
        if (pagerAdapter != null) {
            // Pages are replaced before setCurrentItem, because ViewPager clamps the index to the
            // current page count. A new selected page beyond the old count would otherwise land on
            // the old last page.
            pagerAdapter.setPages(onboardingViewState.getPages());
            ((ViewPager) findCachedView(R.id.viewPager)).setCurrentItem(onboardingViewState.getSelectedPage(), true);
            AppCompatButton acceptAnalyticsButton = (AppCompatButton) findCachedView(R.id.acceptAnalyticsButton);
            Intrinsics.checkExpressionValueIsNotNull(acceptAnalyticsButton, "acceptAnalyticsButton");
            // Both analytics buttons follow isAnalyticsButtonsVisible, so they always appear or
            // disappear together.
            ViewUtils.setVisible(acceptAnalyticsButton, onboardingViewState.isAnalyticsButtonsVisible());
            AppCompatButton skipAnalyticsButton = (AppCompatButton) findCachedView(R.id.skipAnalyticsButton);
            Intrinsics.checkExpressionValueIsNotNull(skipAnalyticsButton, "skipAnalyticsButton");
            ViewUtils.setVisible(skipAnalyticsButton, onboardingViewState.isAnalyticsButtonsVisible());
            TextView textView = (TextView) findCachedView(R.id.analyticsAcceptedTextView);
            Intrinsics.checkExpressionValueIsNotNull(textView, "analyticsAcceptedTextView");
            // The accepted-analytics text has its own flag, so the state can show it in place of
            // the two buttons.
            ViewUtils.setVisible(textView, onboardingViewState.isAnalyticsAcceptedVisible());
            ImageView imageView = (ImageView) findCachedView(R.id.nextButton);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "nextButton");
            ViewUtils.setVisible(imageView, onboardingViewState.isNextButtonVisible());
            AppCompatButton doneButton = (AppCompatButton) findCachedView(R.id.doneButton);
            Intrinsics.checkExpressionValueIsNotNull(doneButton, "doneButton");
            ViewUtils.setVisible(doneButton, onboardingViewState.isDoneButtonVisible());
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    @ProvidePresenter
    public final OnboardingPresenter createPresenter() {
        // The presenter comes straight from ROOT_SCOPE. No child scope is opened, so onDestroy has
        // nothing to close.
        Scope scope = Toothpick.openScope("ROOT_SCOPE");
        Object service = scope.getInstance(OnboardingPresenter.class);
        Intrinsics.checkExpressionValueIsNotNull(service, "Toothpick\n        .openS\u2026ingPresenter::class.java)");
        return (OnboardingPresenter) service;
    }

    /**
     * Portrait is forced only on small screens without landscape support.
     */
    public final void applyOrientationPolicy() {
        DevicePropertiesInteractor interactor = this.devicePropertiesInteractor;
        if (interactor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("devicePropertiesInteractor");
            throw null;
        } else if (interactor.isSmallScreen()) {
            // For example, a small screen that supports landscape is left unlocked, and a large
            // screen is never locked.
            if (!interactor.supportsLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Scroll progress and scroll state are ignored. Only onPageSelected forwards anything.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onSecondaryAction() {
        OnboardingPresenter onboardingPresenter = this.presenter;
        if (onboardingPresenter != null) {
            onboardingPresenter.onSecondaryAction();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    @Override
    public void enableAnalytics() {
        // The tracker comes from ROOT_SCOPE. The screen is set to "Onboarding Analytics" with this
        // activity's local class name before tracking is enabled.
        AnalyticsTracker tracker = Toothpick.openScope("ROOT_SCOPE").getInstance(AnalyticsTracker.class);
        String localClassName = getLocalClassName();
        Intrinsics.checkExpressionValueIsNotNull(localClassName, "localClassName");
        tracker.setScreen(new ScreenViewEvent(this, "Onboarding Analytics", localClassName));
        tracker.enable();
    }

    // Shows the indicator if needed and sizes it to the number of pages
    public final void updatePageIndicator(OnboardingViewState onboardingViewState) {
        HorizontalCirclePageIndicator horizontalCirclePageIndicator = (HorizontalCirclePageIndicator) findCachedView(R.id.pageIndicator);
        Intrinsics.checkExpressionValueIsNotNull(horizontalCirclePageIndicator, "pageIndicator");
        ViewUtils.setVisible(horizontalCirclePageIndicator, onboardingViewState.isPageIndicatorVisible());
        // The indicator is as wide as the page count times one inset. For example, 4 pages and a
        // 33 px inset give 132 px, and 0 pages give 0.
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.content_inset_material_11);
        int size = onboardingViewState.getPages().size();
        HorizontalCirclePageIndicator pageIndicator = (HorizontalCirclePageIndicator) findCachedView(R.id.pageIndicator);
        Intrinsics.checkExpressionValueIsNotNull(pageIndicator, "pageIndicator");
        pageIndicator.getLayoutParams().width = dimensionPixelSize * size;
    }
}
