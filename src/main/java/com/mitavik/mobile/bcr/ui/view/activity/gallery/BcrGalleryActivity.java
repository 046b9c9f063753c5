/*
 * Lets the user pick one image from the gallery for a CameraRequest carried in the starting
 * intent, and saves it through SessionHelper. The saved uri then has one of three ends. It is
 * returned to a calling activity, it is sent on to recognition for front-facing requests, or the
 * screen simply closes. The lazily built navigator sits in the shared NavigationHolder only
 * between onResumeFragments and onPause. The Companion builds the one intent shape this screen
 * expects.
 */
package com.mitavik.mobile.bcr.ui.view.activity.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.List;

import unnamed.AppNavigator;
import unnamed.AppRouter;
import unnamed.BaseGalleryActivity;
import unnamed.CameraFacing;
import unnamed.CameraRequest;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.GalleryNavigatorFactory;
import unnamed.GalleryRouterProvider;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.NavigationHolder;
import unnamed.RecognitionRequest;
import unnamed.SessionHelper;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class BcrGalleryActivity extends BaseGalleryActivity {

    /**
     * Built from this activity on the first getNavigator call, which is the first
     * onResumeFragments, and reused afterwards.
     */
    public final Lazy navigatorLazy = LazyKt.lazy(new GalleryNavigatorFactory(this));
    /**
     * The router comes from a shared provider, resolved on first use in onImagesSelected.
     */
    public final Lazy routerLazy = LazyKt.lazy(GalleryRouterProvider.INSTANCE);

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createIntent(Context context, CameraRequest params) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(params, "params");
            BaseGalleryActivity.Companion companion = BaseGalleryActivity.Companion;
            // Multiple choice is switched off because onImagesSelected throws unless it gets
            // exactly one image.
            Intent intent = new Intent(context, BcrGalleryActivity.class).putExtra("allow_multiple_choices", false);
            Intrinsics.checkExpressionValueIsNotNull(intent, "Intent(context, A::class\u2026ES, allowMultipleChoices)");
            // The request is stored under "params", and onImagesSelected throws if it is missing.
            Intent intent1 = intent.putExtra("params", params);
            Intrinsics.checkExpressionValueIsNotNull(intent1, "getIntent<BcrGalleryActi\u2026tra(EXTRA_PARAMS, params)");
            return intent1;
        }
    }

    public final AppNavigator getNavigator() {
        return (AppNavigator) navigatorLazy.getValue();
    }

    public final AppRouter getRouter() {
        return (AppRouter) routerLazy.getValue();
    }

    @Override
    public void onImagesSelected(List<? extends Uri> list) {
        Intrinsics.checkParameterIsNotNull(list, "selectedImages");
        // An empty list or one with two or more uris throws rather than picking one.
        if (list.size() != 1) {
            throw new IllegalArgumentException("Only one image is expected");
        }
        Uri uri = (Uri) CollectionsKt.first(list);
        Parcelable parcelableExtra = getIntent().getParcelableExtra("params");
        if (parcelableExtra == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        CameraRequest cameraRequest = (CameraRequest) parcelableExtra;
        Uri savedImageUri;
        Uri savedUri;
        // The facing picks the flag passed to saveImage: false for FRONT, true for BACK. Any other
        // facing throws NoWhenBranchMatchedException.
        switch (cameraRequest.getFacing()) {
            case FRONT:
                savedUri = SessionHelper.saveImage(this, uri, false);
                break;
            case BACK:
                savedUri = SessionHelper.saveImage(this, uri, true);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // A null from saveImage becomes Uri.EMPTY, so neither the result extra nor the recognition
        // request carries null.
        if (savedUri != null) {
            savedImageUri = savedUri;
        } else {
            savedImageUri = Uri.EMPTY;
        }
        // When started for a result, hand back the uri under "photo_file_name" with RESULT_OK and
        // stop without routing.
        if (getCallingActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("photo_file_name", savedImageUri);
            setResult(RESULT_OK, intent);
            supportFinishAfterTransition();
            return;
        }
        // Only front-facing requests go on to recognition. A BACK request with no calling activity
        // just closes the screen.
        if (cameraRequest.getFacing() == CameraFacing.FRONT) {
            Intrinsics.checkExpressionValueIsNotNull(savedImageUri, "savedImageUri");
            CameraFacing facing = cameraRequest.getFacing();
            RecognitionRequest.StartedFrom source;
            // CAMERA stays CAMERA, and every other source is reported as GALLERY.
            switch (cameraRequest.getSource()) {
                case CAMERA:
                    source = RecognitionRequest.StartedFrom.CAMERA;
                    break;
                default:
                    source = RecognitionRequest.StartedFrom.GALLERY;
                    break;
            }
            RecognitionRequest result = new RecognitionRequest(savedImageUri, facing, source, null);
            // The router is told to exit with result 1 before it is told to navigate to
            // RECOGNITION with the request, in that order.
            getRouter().exitWithResult(1, Unit.INSTANCE);
            getRouter().navigateTo("RECOGNITION", result);
            return;
        }
        supportFinishAfterTransition();
    }

    @Override
    public void onPause() {
        // Removing the navigator here and setting it again in onResumeFragments keeps the holder
        // pointing at this screen only while it is in the foreground.
        NavigationHolder.Companion.getInstance().removeNavigator();
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        NavigationHolder.Companion.getInstance().setNavigator(getNavigator());
    }

    /**
     * A static shortcut so callers need not go through Companion.
     */
    public static final Intent createIntent(Context context, CameraRequest params) {
        return Companion.createIntent(context, params);
    }

}
