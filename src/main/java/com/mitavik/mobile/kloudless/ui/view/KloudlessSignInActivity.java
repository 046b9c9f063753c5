/*
 * Hosts a sign-in web page for one service, driven by an MVP presenter that calls back into this
 * screen. IntentFactory puts the service name in the launch intent under "SERVICE_KEY".
 * injectPresenter reads that name back and passes it to the presenter. The presenter then toggles
 * the progress container and the web view, asks for the sign-in page to load, shows error toasts,
 * and ends the screen with a result code. Views are found through a lazily built id-to-view cache
 * that every view method shares.
 */
package com.mitavik.mobile.kloudless.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import java.util.HashMap;

import unnamed.KloudlessSignInPresenter;
import unnamed.KloudlessSignInView;
import unnamed.KloudlessSignInWebViewClient;
import unnamed.RemoveCookiesCallback;
import toothpick.Toothpick;
import com.mitavik.mobile.bcr.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.KloudlessScopes;

public final class KloudlessSignInActivity extends MvpAppCompatActivity implements KloudlessSignInView {
   /**
    * Built with the marker constructor, which only delegates to the no-argument one.
    */
   public static final IntentFactory INTENT_FACTORY = new IntentFactory(null);

   @InjectPresenter
   public KloudlessSignInPresenter presenter;

   /**
    * Throws instead of returning null if called before the MVP library has injected the presenter.
    */
   public final KloudlessSignInPresenter getPresenter() {
      KloudlessSignInPresenter current = this.presenter;
      if(current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("presenter");
      }

      return current;
   }

   // Resolves the presenter from the DI scope and hands it the requested service.
   @ProvidePresenter
   public final KloudlessSignInPresenter injectPresenter() {
      Object instance = Toothpick.openScope(KloudlessScopes.INSTANCE.getScopeName()).getInstance(KloudlessSignInPresenter.class);
      KloudlessSignInPresenter signInPresenter = (KloudlessSignInPresenter) instance;
      String service = this.getIntent().getStringExtra("SERVICE_KEY");
      // Throws if the activity was started without the extra, so launch it through IntentFactory
      // or set SERVICE_KEY yourself.
      Intrinsics.checkExpressionValueIsNotNull(service, "intent.getStringExtra(SERVICE_KEY)");
      signInPresenter.setService(service);
      return signInPresenter;
   }

   @Override
   public void showNoInternetError() {
      Toast.makeText(this, R.string.acitivity_kloudless_sign_in_no_internet_connection, Toast.LENGTH_SHORT).show();
   }

   @Override
   public void showSignInError() {
      Toast.makeText(this, R.string.kloudless_sign_in_error, Toast.LENGTH_SHORT).show();
   }

   @Override
   public void setWebViewVisible(boolean visible) {
      // Each branch looks the web view up through the cache and sets only its visibility.
      if(visible) {
         WebView webView = (WebView)this.findCachedView(R.id.kloudlessWebView);
         Intrinsics.checkExpressionValueIsNotNull(webView, "kloudlessWebView");
         webView.setVisibility(View.VISIBLE);
      } else {
         WebView webView = (WebView)this.findCachedView(R.id.kloudlessWebView);
         Intrinsics.checkExpressionValueIsNotNull(webView, "kloudlessWebView");
         // The hidden view also gives up its layout space.
         webView.setVisibility(View.GONE);
      }

   }

   @Override
   public void setProgressVisible(boolean visible) {
      // The progress container is toggled on its own, so the presenter must switch the web view
      // separately.
      if(visible) {
         LinearLayout progressContainer = (LinearLayout)this.findCachedView(R.id.kloudlessSignInProgressContainer);
         Intrinsics.checkExpressionValueIsNotNull(progressContainer, "kloudlessSignInProgressContainer");
         progressContainer.setVisibility(View.VISIBLE);
      } else {
         LinearLayout progressContainer = (LinearLayout)this.findCachedView(R.id.kloudlessSignInProgressContainer);
         Intrinsics.checkExpressionValueIsNotNull(progressContainer, "kloudlessSignInProgressContainer");
         progressContainer.setVisibility(View.GONE);
      }

   }

   @Override
   @SuppressLint({"SetJavaScriptEnabled"})
   public void loadSignInPage(String url) {
      Intrinsics.checkParameterIsNotNull(url, "url");
      // Cookies are removed before every load, so the page does not start with cookies from an
      // earlier session.
      this.clearCookies();
      WebView webView = (WebView)this.findCachedView(R.id.kloudlessWebView);
      Intrinsics.checkExpressionValueIsNotNull(webView, "kloudlessWebView");
      // A new client is installed on each load, replacing any client set earlier.
      webView.setWebViewClient(new KloudlessSignInWebViewClient(this));
      WebView settingsWebView = (WebView)this.findCachedView(R.id.kloudlessWebView);
      Intrinsics.checkExpressionValueIsNotNull(settingsWebView, "kloudlessWebView");
      WebSettings settings = settingsWebView.getSettings();
      Intrinsics.checkExpressionValueIsNotNull(settings, "kloudlessWebView.settings");
      // JavaScript is switched on before loadUrl, so the page's scripts run from the first load;
      // the SuppressLint annotation silences the lint warning for this.
      settings.setJavaScriptEnabled(true);
      ((WebView)this.findCachedView(R.id.kloudlessWebView)).loadUrl(url);
   }

   @Override
   public void finishWithResult(int resultCode) {
      // No data Intent is attached, so the caller receives only resultCode.
      this.setResult(resultCode, null);
      this.finish();
   }

   @Override
   public void onBackPressed() {
      // The presenter closes the screen once the page has no history to go back to.
      if(((WebView)this.findCachedView(R.id.kloudlessWebView)).canGoBack()) {
         ((WebView)this.findCachedView(R.id.kloudlessWebView)).goBack();
      } else {
         KloudlessSignInPresenter current = this.presenter;
         if(current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
         }

         // This path is reached only when the web view has no history left.
         current.onBackPressed();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set before any findCachedView call, or findViewById finds nothing.
      this.setContentView(R.layout.acitivity_kloudless_sign_in);
   }

   /**
    * From API 21 removal runs asynchronously and RemoveCookiesCallback receives the completion;
    * older versions use the synchronous call.
    */
   public final void clearCookies() {
      CookieManager cookieManager = CookieManager.getInstance();
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         cookieManager.removeAllCookies(RemoveCookiesCallback.INSTANCE);
      } else {
         cookieManager.removeAllCookie();
      }

   }

   // Looks views up once and keeps them by id.
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         // The map is created on the first lookup.
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(Integer.valueOf(id));
      View view = cached;
      // A null entry counts as a miss, so an id first looked up before the layout existed is
      // searched again on the next call.
      if(cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   /**
    * Maps Integer view ids to View objects; it is null until the first lookup, and the shown code
    * never clears it.
    */
   public HashMap viewCache;

   public static final class IntentFactory {
      /**
       * Both arguments must be non-null; the service is stored under "SERVICE_KEY", which
       * injectPresenter reads back.
       */
      public final Intent createIntent(Context context, String service) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(service, "service");
         Intent intent = new Intent(context, KloudlessSignInActivity.class);
         intent.putExtra("SERVICE_KEY", service);
         return intent;
      }

      public IntentFactory() {}

      /**
       * The marker argument is ignored.
       */
      public IntentFactory(DefaultConstructorMarker marker) {
         this();
      }
   }
}
