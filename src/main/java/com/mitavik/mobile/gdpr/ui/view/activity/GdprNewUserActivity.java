/*
 * Screen shown to new users to take consent for the EULA and privacy policy, driven by an MVP
 * presenter. The presenter library obtains the presenter from createPresenter and drives the view
 * through setAgreeButtonEnabled and finishActivity. onCreate locks orientation when required,
 * inflates the layout, fills text views from ConsentConfig and attaches check and click listeners
 * that each receive this activity. The message's link spans are rewritten by linkifySpans to draw
 * in link colour without underline, and every view lookup goes through the findCachedView cache.
 */
package com.mitavik.mobile.gdpr.ui.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.mitavik.mobile.bcr.R;

import java.util.HashMap;

import unnamed.GdprDependencies;
import unnamed.GdprNewUserPresenter;
import unnamed.GdprNewUserView;
import unnamed.EulaCheckedListener;
import unnamed.PrivacyClickListener;
import unnamed.AnalyticsClickListener;
import unnamed.AdsClickListener;
import unnamed.AgreeClickListener;
import unnamed.GdprHelper;
import unnamed.ConsentConfig;

public final class GdprNewUserActivity extends MvpAppCompatActivity implements GdprNewUserView {
    /**
     * Static entry point: companion.createIntent(context) builds the explicit intent that opens
     * this screen.
     */
    public static final Navigator companion = new Navigator();
    /**
     * Maps a view id to its found view; created lazily on the first lookup.
     */
    public HashMap viewCache;

    @InjectPresenter
    public GdprNewUserPresenter presenter;

    /**
     * The annotation makes the presenter library call this method, so the presenter receives
     * storage bound to this context and the shared consent config.
     */
    @ProvidePresenter
    public final GdprNewUserPresenter createPresenter()
    {
        return new GdprNewUserPresenter(GdprDependencies.companion.getStorage(this),
                                        ConsentConfig.companion.getInstance());
    }

    @Override
    public void finishActivity() {
        // The zero animations passed to overridePendingTransition replace the default exit
        // animation.
        supportFinishAfterTransition();
        overridePendingTransition(0, 0);
    }

    @Override
    public void setAgreeButtonEnabled(boolean enabled) {
        Button button = (Button)this.findCachedView(R.id.agreeAndContinueButton);
        button.setEnabled(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and before the layout is set, so the orientation request is
        // in place before any view exists.
        this.lockPortraitIfNeeded();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gdpr_new_user);
        ((CheckBox)this.findCachedView(R.id.eulaAndPrivacyPolicyCheckbox)).setOnCheckedChangeListener(new EulaCheckedListener(this));
        TextView messageView = (TextView)this.findCachedView(R.id.gdprNewUserActivityMessage);
        CharSequence message = this.getText(R.string.activity_gdpr_new_user_message);
        // The string resource may carry spans; they are swapped for non-underlined versions before
        // display.
        messageView.setText(linkifySpans(message));
        TextView textView = (TextView)this.findCachedView(R.id.gdprNewUserActivityMessage);
        textView.setLinksClickable(true);
        textView = (TextView)this.findCachedView(R.id.gdprNewUserActivityMessage);
        // LinkMovementMethod is what makes clickable spans respond to taps; setLinksClickable
        // alone does not.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView = (TextView)this.findCachedView(R.id.eulaAndPrivacyPolicyTextView);
        textView.setText(ConsentConfig.companion.getInstance().getPrivacyPolicyText());
        textView = (TextView)this.findCachedView(R.id.eulaAndPrivacyPolicyTextView);
        textView.setLinksClickable(true);
        textView = (TextView)this.findCachedView(R.id.eulaAndPrivacyPolicyTextView);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)this.findCachedView(R.id.eulaAndPrivacyPolicyTextView)).setOnClickListener(new PrivacyClickListener(this));
        textView = (TextView)this.findCachedView(R.id.analyticsTextView);
        textView.setText(ConsentConfig.companion.getInstance().getAnalyticsText());
        textView = (TextView)this.findCachedView(R.id.analyticsTextView);
        textView.setLinksClickable(true);
        textView = (TextView)this.findCachedView(R.id.analyticsTextView);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)this.findCachedView(R.id.analyticsTextView)).setOnClickListener(new AnalyticsClickListener(this));
        ((TextView)this.findCachedView(R.id.adsTextView)).setOnClickListener(new AdsClickListener(this));
        ((Button)this.findCachedView(R.id.agreeAndContinueButton)).setOnClickListener(new AgreeClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen from another one tracks a new screen
        // view.
        ConsentConfig.companion.getInstance().getAnalytics().trackScreenView();
    }

    public final GdprNewUserPresenter getPresenter() {
        return this.presenter;
    }

    /**
     * When GdprHelper returns false the requested orientation is left unchanged.
     */
    public final void lockPortraitIfNeeded() {
        if (GdprHelper.shouldLockPortrait(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    public static final class Navigator {
        public final Intent createIntent(Context context) {
            return new Intent(context, GdprNewUserActivity.class);
        }

        public Navigator() {
        }
    }

    /**
     * Keeps URLSpan's click behaviour of opening the URL but draws the text in the paint's link
     * colour with underline switched off.
     */
    private static final class UnderlinedUrlSpan extends URLSpan {
        public UnderlinedUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Wraps a non-URL ClickableSpan: clicks go to the wrapped span, while drawing uses link colour
     * without underline.
     */
    private static final class UnderlinedClickableSpan extends ClickableSpan {
        public final ClickableSpan span;

        public UnderlinedClickableSpan(ClickableSpan span) {
            super();
            this.span = span;
        }

        @Override
        public void onClick(View widget) {
            this.span.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * A null result from findViewById is stored too, but since the lookup tests for null it is
     * searched again next time; the casting callers in onCreate throw NullPointerException if an
     * id is missing from the layout.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Copies the text into a builder, then replaces every URLSpan and every other ClickableSpan
     * with a non-underlining version over the same range and with the same flags; all other spans
     * stay as they are. Example: a URL span over 5..12 becomes an UnderlinedUrlSpan over 5..12
     * with identical flags.
     */
    public final CharSequence linkifySpans(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int length = builder.length();
        int flags = 0;

        for(Object span : builder.getSpans(0, length, Object.class)) {
            ClickableSpan replacement;
            // URLSpan is itself a ClickableSpan, so testing it first keeps URL spans out of the
            // wrapping branch.
            if (span instanceof URLSpan) {
                String url = ((URLSpan)span).getURL();
                replacement = new UnderlinedUrlSpan(url);
            }else if (span instanceof ClickableSpan) {
                replacement = new UnderlinedClickableSpan((ClickableSpan)span);
            }else continue;

            int startIndex = builder.getSpanStart(span);
            int endIndex   = builder.getSpanEnd(span);

            // getSpanStart and getSpanEnd return -1 for a detached span, which this skips; the
            // start must also be strictly below the length, so with length 20 an empty span at
            // 20..20 is left unreplaced.
            if (startIndex >= 0 && builder.length() > startIndex && endIndex >= 0 && builder.length() >= endIndex) {
                flags = builder.getSpanFlags(span);
                builder.removeSpan(span);
                builder.setSpan(replacement, startIndex, endIndex, flags);
            }
        }
        return builder;
    }
}
