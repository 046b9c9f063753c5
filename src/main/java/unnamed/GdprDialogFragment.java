/*
 * Shows a full-screen, non-cancelable consent dialog whose behaviour depends on an integer type
 * stored in its arguments. The MVP library injects a GdprDialogPresenter built by createPresenter,
 * and onViewCreated passes the type to it and wires the cancel icon and accept button to
 * listeners. The overridden GdprDialogView methods fill the views with primary or secondary
 * content, report accept or decline, or dismiss the dialog. The consent handler from the
 * ConsentConfig singleton is told which screen was shown on each resume and on accept or decline.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.arellomobile.mvp.MvpAppCompatDialogFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.mitavik.mobile.bcr.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Shown with type 1 (primary) or type 2 (secondary). Create it through createInstance, because
 * getType throws when there are no arguments.
 */
public final class GdprDialogFragment extends MvpAppCompatDialogFragment implements GdprDialogView {
    /**
     * Holds the factory; the static createInstance below delegates to it.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Maps a view id to its looked-up view so repeated findCachedView calls skip findViewById;
     * created lazily on first lookup.
     */
    public HashMap viewCache;
    public final int layoutRes = R.layout.fragment_gdpr_dialog;
    @InjectPresenter
    public GdprDialogPresenter presenter;

    /**
     * Returns null before the view exists. A lookup that finds nothing stores null, which the next
     * call treats as a miss and searches again.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is destroyed so a recreated view hierarchy is never served views
        // from the old one.
        clearViewCache();
    }

    /**
     * Reads type_key from the arguments; a missing key gives 0, which onResume ignores.
     */
    public final int getType() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getInt("type_key");
        }
        throw new IllegalStateException("arguments can't be null!");
    }

    /**
     * Throws instead of returning null if the library has not injected the presenter yet.
     */
    public final GdprDialogPresenter getPresenter() {
        GdprDialogPresenter presenter = this.presenter;
        if (presenter != null) {
            return presenter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("presenter");
        throw null;
    }

    /**
     * Called each time the dialog is shown, resizing its window through applyWindowLayout.
     */
    public final void onShow(DialogInterface dialogInterface) {
        applyWindowLayout();
    }

    public static final void onShowListener(GdprDialogFragment gdprDialogFragment, DialogInterface dialogInterface) {
        gdprDialogFragment.onShow(dialogInterface);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog onCreateDialog = super.onCreateDialog(bundle);
        Intrinsics.checkExpressionValueIsNotNull(onCreateDialog, "super.onCreateDialog(savedInstanceState)");
        ShowCallback showCallback = new ShowCallback(this);
        // ShowCallback is given this fragment and installed as the dialog's show listener; the
        // superclass dialog is returned otherwise unchanged.
        onCreateDialog.setOnShowListener(new OnShowListenerAdapter(showCallback));
        return onCreateDialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        View inflate = layoutInflater.inflate(this.layoutRes, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "inflater.inflate(layoutRes, container, false)");
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        GdprDialogPresenter presenter = this.presenter;
        if (presenter != null) {
            // The type reaches the presenter before the click listeners are set, so it is known
            // before any accept or cancel tap.
            presenter.setType(getType());
            // findCachedView is cast without a null check, so these ids must exist in the layout
            // or setOnClickListener throws a NullPointerException.
            AppCompatImageView cancelIcon = (AppCompatImageView) findCachedView(R.id.cancelIconIV);
            cancelIcon.setOnClickListener(new CancelClickListener(this));

            AppCompatButton acceptButton = (AppCompatButton) findCachedView(R.id.acceptButton);
            acceptButton.setOnClickListener(new AcceptClickListener(this));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("presenter");
        throw null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ConsentHandler consentHandler = ConsentConfig.Companion.getInstance().getConsentHandler();
        FragmentActivity activity = requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        // Runs on every resume, so the handler may hear of the same screen several times; types
        // other than 1 and 2 report nothing.
        int i = getType();
        if (i == 1) {
            consentHandler.onPrimaryShown(activity);
        } else if (i == 2) {
            consentHandler.onSecondaryShown(activity);
        }
    }

    @Override
    public void onAccept() {
        ConsentHandler consentHandler = ConsentConfig.Companion.getInstance().getConsentHandler();
        FragmentActivity activity = requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        // Reports the primary screen as shown, then the acceptance, in that order.
        consentHandler.onPrimaryShown(activity);
        consentHandler.onAccepted();
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void bindContent() {
        // Fills the views from the primary image, title and message; bindTexts below does the same
        // with the secondary set.
        showContent(ConsentConfig.Companion.getInstance().getPrimaryImage(), ConsentConfig.Companion.getInstance().getPrimaryTitle(), ConsentConfig.Companion.getInstance().getPrimaryMessage());
    }

    @Override
    public void bindTexts() {
        showContent(ConsentConfig.Companion.getInstance().getSecondaryImage(), ConsentConfig.Companion.getInstance().getSecondaryTitle(), ConsentConfig.Companion.getInstance().getSecondaryMessage());
    }

    public final void applyWindowLayout() {
        Dialog dialog = getDialog();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "dialog");
        Window window = dialog.getWindow();
        if (window != null) {
            Intrinsics.checkExpressionValueIsNotNull(window, "dialog.window ?: return");
            window.setBackgroundDrawableResource(android.R.color.background_light);
            // -1 is MATCH_PARENT, so the window fills the screen in both directions over a light
            // background.
            window.setLayout(-1, -1);
        }
    }

    public final void showContent(Drawable headerImage, String title, CharSequence content) {
        TextView textView = (TextView) findCachedView(R.id.gdprDialogContentTV);
        Intrinsics.checkExpressionValueIsNotNull(textView, "gdprDialogContentTV");
        // The content is set as spannable text with LinkMovementMethod so links inside it respond
        // to taps; header image, button tint and title are set in between.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        ((ImageView) findCachedView(R.id.gdprDialogHeaderIV)).setImageDrawable(headerImage);
        applyAcceptButtonTint();
        TextView textView2 = (TextView) findCachedView(R.id.gdprDialogTitleTV);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "gdprDialogTitleTV");
        textView2.setText(title);
        ((TextView) findCachedView(R.id.gdprDialogContentTV)).setText(content, TextView.BufferType.SPANNABLE);
        TextView textView3 = (TextView) findCachedView(R.id.gdprDialogContentTV);
        Intrinsics.checkExpressionValueIsNotNull(textView3, "gdprDialogContentTV");
        textView3.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @SuppressLint({"RestrictedApi"})
    public final void applyAcceptButtonTint() {
        // Without native tint support the AppCompat support tint is applied; otherwise the
        // platform background tint list. Both use the accent color from ConsentConfig.
        if (!TintSupport.isNativeTintSupported()) {
            AppCompatButton acceptButton = (AppCompatButton) findCachedView(R.id.acceptButton);
            Intrinsics.checkExpressionValueIsNotNull(acceptButton, "acceptButton");
            acceptButton.setSupportBackgroundTintList(ConsentConfig.Companion.getInstance().getAccentColor());
            return;
        }
        AppCompatButton acceptButton = (AppCompatButton) findCachedView(R.id.acceptButton);
        Intrinsics.checkExpressionValueIsNotNull(acceptButton, "acceptButton");
        acceptButton.setBackgroundTintList(ConsentConfig.Companion.getInstance().getAccentColor());
    }

    @Override
    public void onDecline() {
        ConsentHandler consentHandler = ConsentConfig.Companion.getInstance().getConsentHandler();
        FragmentActivity activity = requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        // Reports the secondary screen as shown, then the decline.
        consentHandler.onSecondaryShown(activity);
        consentHandler.onDeclined();
    }

    @ProvidePresenter
    public final GdprDialogPresenter createPresenter() {
        GdprRepository.Companion companion = GdprRepository.Companion;
        Context requireContext = requireContext();
        Intrinsics.checkExpressionValueIsNotNull(requireContext, "this.requireContext()");
        GdprRepository repository = companion.getInstance(requireContext);
        return new GdprDialogPresenter(repository);
    }

    public static final MvpAppCompatDialogFragment createInstance(int type) {
        return Companion.newInstance(type);
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Not cancelable, so back presses and outside touches leave it open; in this class it
         * closes through dismissDialog.
         */
        public final MvpAppCompatDialogFragment newInstance(int type) {
            GdprDialogFragment fragment = new GdprDialogFragment();
            fragment.setCancelable(false);
            Bundle bundle = new Bundle();
            // The type stored here is what getType reads back, and arguments are kept when the
            // fragment is recreated.
            bundle.putInt("type_key", type);
            fragment.setArguments(bundle);
            return fragment;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
