/*
 * Runs an intro slideshow: a ViewPager of intro pages with a circle page indicator and Next, Skip
 * and Accept buttons, driven by an injected IntroPresenter through the IntroView callbacks.
 * showPages builds the adapter, wires the pager, indicator and button listeners, and hooks the
 * presenter up as the page-change listener. The other IntroView callbacks toggle button, indicator
 * and Next visibility or close the screen. While the activity is resumed, its lazily built
 * Navigator is registered with the shared NavigationHolder. Views are looked up once and then
 * reused from a per-activity cache.
 */
package com.mitavik.mobile.bcr.ui.view.activity.intro;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.view.widget.HorizontalCirclePageIndicator;
import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import java.util.HashMap;

import unnamed.NavigationHolder;
import unnamed.AppNavigator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DeviceUtils;
import android.support.v4.app.FragmentManager;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import unnamed.IntroPagerAdapter;
import unnamed.IntroPresenter;
import unnamed.IntroView;
import kotlin.reflect.KProperty;
import kotlin.Lazy;
import kotlin.LazyKt;
import com.mitavik.mobile.bcr.router.Navigator;
import android.support.v4.view.PagerAdapter;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import toothpick.Toothpick;

public class IntroActivity extends MvpAppCompatActivity implements IntroView {
    /**
     * Layout inflated in onCreate right after super.onCreate; every cached view id below must
     * exist in it.
     */
    private final int layoutId = R.layout.activity_intro;
    // Navigator bound to this activity, created on first use
    private final Lazy navigatorLazy = LazyKt.lazy(new Function0() {
        @Override
        public Object invoke() {
            return createNavigator();
        }

        public final Navigator createNavigator() {
            return new Navigator(IntroActivity.this, 0);
        }
    });
    /**
     * Holds a single property reference for the navigator, filled in the static block; the
     * Navigator value itself always comes from navigatorLazy.
     */
    static final KProperty[] delegatedProperties;

    public static final IntroActivity.Companion companion;
    private HashMap viewCache;
    @InjectPresenter
    public IntroPresenter presenter;
    /**
     * Assigned only in showPages, which is also where the Next listener that reads it in
     * advancePage is attached.
     */
    private IntroPagerAdapter adapter;

    public final IntroPresenter getPresenter() {
        IntroPresenter presenter = this.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }

        return presenter;
    }

    @ProvidePresenter
    public final IntroPresenter createPresenter() {
        // The presenter and its dependencies come from the Toothpick root scope; the not-null
        // check fails fast if the scope hands back null.
        Object instance = Toothpick.openScope("ROOT_SCOPE").getInstance(IntroPresenter.class);
        Intrinsics.checkExpressionValueIsNotNull(instance, "Toothpick\n              …troPresenter::class.java)");
        return (IntroPresenter)instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the orientation request is made before the activity sets
        // up its window. Only tablets are locked, to portrait.
        this.lockPortraitIfNeeded();
        super.onCreate(savedInstanceState);
        this.setContentView(this.layoutId);
    }

    @Override
    public void showPages(int count, boolean isFreeTrialStarted) {
        this.setIndicatorWidth(count);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "supportFragmentManager");
        // The adapter decides the pages from the count and the free-trial flag, and a new adapter
        // replaces any earlier one on each call.
        this.adapter = new IntroPagerAdapter(fragmentManager, count, isFreeTrialStarted);
        ViewPager pager = (ViewPager)this.findCachedView(R.id.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(pager, "viewPager");
        // With a limit of 1, the pages on either side of the current one are kept alive, so
        // swiping to a neighbour needs no rebuild.
        pager.setOffscreenPageLimit(1);
        pager = (ViewPager)this.findCachedView(R.id.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(pager, "viewPager");
        IntroPagerAdapter pagerAdapter = this.adapter;
        if (pagerAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        pager.setAdapter((PagerAdapter)pagerAdapter);
        pager = (ViewPager)this.findCachedView(R.id.viewPager);
        IntroPresenter presenter = this.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }

        // The presenter is cast to a page-change listener, so IntroPresenter must implement that
        // interface or this line throws ClassCastException.
        pager.addOnPageChangeListener((ViewPager.OnPageChangeListener)presenter);
        ((HorizontalCirclePageIndicator)this.findCachedView(R.id.pageIndicatorHCPI))
                .setViewPager((ViewPager)this.findCachedView(R.id.viewPager));
        // Next goes through advancePage, so on the last page it also ends the intro through the
        // presenter. Skip ends the intro through the presenter at once.
        IntroActivity activity = this;
        ((ImageView)activity.findCachedView(R.id.nextIV))
                .setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                advancePage();
            }
        }));
        ((AppCompatButton)activity.findCachedView(R.id.skipButton))
                .setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                getPresenter().onLastPage();
            }
        }));
        ((AppCompatButton)activity.findCachedView(R.id.acceptButton))
                .setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                getPresenter().onAcceptClicked();
            }
        }));
    }

    /**
     * Portrait is requested only when DeviceUtils reports a tablet; other devices keep the default
     * orientation handling.
     */
    private final void lockPortraitIfNeeded() {
        if (DeviceUtils.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void closeScreen() {
        this.supportFinishAfterTransition();
        // Passing 0 for both animations right after finishing suppresses the usual exit
        // transition.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void hideIndicator() {
        HorizontalCirclePageIndicator indicator = (HorizontalCirclePageIndicator)this.findCachedView(R.id.pageIndicatorHCPI);
        Intrinsics.checkExpressionValueIsNotNull(indicator, "pageIndicatorHCPI");
        // INVISIBLE rather than GONE keeps the indicator's space in the layout, so the buttons
        // around it do not shift.
        indicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setButtonsVisible(boolean visible) {
        AppCompatButton button = (AppCompatButton)this.findCachedView(R.id.acceptButton);
        Intrinsics.checkExpressionValueIsNotNull(button, "acceptButton");
        // Both buttons always share the same visibility; hidden buttons keep their layout space.
        button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        button = (AppCompatButton)this.findCachedView(R.id.skipButton);
        Intrinsics.checkExpressionValueIsNotNull(button, "skipButton");
        button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private final void setIndicatorWidth(int count) {
        HorizontalCirclePageIndicator indicator = (HorizontalCirclePageIndicator)this.findCachedView(R.id.pageIndicatorHCPI);
        Intrinsics.checkExpressionValueIsNotNull(indicator, "pageIndicatorHCPI");
        android.view.ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
        // Width is the per-dot dimension times the page count, so with 4 pages the indicator is
        // four times that dimension wide; the existing LayoutParams object is edited in place.
        layoutParams.width = this.getResources().getDimensionPixelSize(R.dimen.content_inset_material_11) * count;
    }

    @Override
    public void setNextVisible(boolean isVisible) {
        ImageView nextView = (ImageView)this.findCachedView(R.id.nextIV);
        Intrinsics.checkExpressionValueIsNotNull(nextView, "nextIV");
        nextView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Registered here and removed in onPause, so navigation commands routed through
        // NavigationHolder reach this activity only while it is resumed.
        NavigationHolder.Companion.getInstance().setNavigator((AppNavigator)this.getNavigator());
    }

    @Override
    public void onPause() {
        // The navigator is dropped before super.onPause, so no command is sent to an activity that
        // is pausing.
        NavigationHolder.Companion.getInstance().removeNavigator();
        super.onPause();
    }

    private final void advancePage() {
        ViewPager pager = (ViewPager)this.findCachedView(R.id.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(pager, "viewPager");
        int position = pager.getCurrentItem();
        IntroPagerAdapter pagerAdapter = this.adapter;
        if (pagerAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        // With 3 pages, positions 0 and 1 smooth-scroll to 1 and 2, while at position 2 the check
        // fails and the presenter is told the last page was passed.
        if (position < pagerAdapter.getCount() - 1) {
            ((ViewPager)this.findCachedView(R.id.viewPager)).setCurrentItem(position + 1, true);
        } else {
            IntroPresenter presenter = this.presenter;
            if (presenter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("presenter");
            }

            presenter.onLastPage();
        }

    }

    private final Navigator getNavigator() {
        Lazy lazy = this.navigatorLazy;
        KProperty property = delegatedProperties[0];
        // The Lazy builds the Navigator on the first call and returns that same instance on later
        // calls.
        return (Navigator)lazy.getValue();
    }

    // Caches views looked up by id
    public View findCachedView(int id) {
        // The map is created on first lookup, so a view is never searched before the activity
        // needs it.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A missing view is stored as null, which reads back as a miss, so findViewById is tried
        // again on each call for that id.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    static {
        // Runs once when the class loads, before any instance reads delegatedProperties in
        // getNavigator.
        delegatedProperties = new KProperty[]{(KProperty)Reflection.property1((new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(IntroActivity.class), "navigator", "getNavigator()Lcom/mitavik/mobile/bcr/router/Navigator;")))};
        companion = new IntroActivity.Companion((DefaultConstructorMarker)null);
    }

    /**
     * Has no members of its own; the single instance is the static companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
