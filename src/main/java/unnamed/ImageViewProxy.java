/*
 * Stands in for the real ImageView by turning each call into a command object. Each call hands its
 * command to mViewCommands through beforeApply, forwards the call to every attached view, then
 * calls afterApply only if at least one view was attached. The commands keep the call's arguments
 * so that apply can repeat the same call on a view it is given. Each command passes its method
 * name and a strategy class to ViewCommand: OneExecutionStateStrategy for most, and SkipStrategy
 * for showViewState and setCaptureScenario.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Set;

public class ImageViewProxy extends MvpViewState<ImageView> implements ImageView {

    @Override
    public void showInfoTip(int messageResId) {
        ShowInfoTipCommand viewCommand = new ShowInfoTipCommand(messageResId);
        this.mViewCommands.beforeApply(viewCommand);
        // The command reaches beforeApply even when no view is attached; views get the call, and
        // afterApply runs, only when mViews is non-null and non-empty. With two attached views,
        // each receives showInfoTip once, in the set's iteration order.
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ImageView mView : this.mViews) {
                mView.showInfoTip(messageResId);
            }

            this.mViewCommands.afterApply(viewCommand);
        }

    }

    @Override
    public void close() {
        // close carries no arguments, so its command has no fields and apply simply calls close on
        // the view.
        CloseCommand viewCommand = new CloseCommand();
        this.mViewCommands.beforeApply(viewCommand);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ImageView mView : this.mViews) {
                mView.close();
            }

            this.mViewCommands.afterApply(viewCommand);
        }

    }

    @Override
    public void setCaptureScenario(CaptureScenario captureScenario) {
        // This call and showViewState are the two whose commands use SkipStrategy rather than
        // OneExecutionStateStrategy.
        SetCaptureScenarioCommand viewCommand = new SetCaptureScenarioCommand(captureScenario);
        this.mViewCommands.beforeApply(viewCommand);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ImageView mView : this.mViews) {
                mView.setCaptureScenario(captureScenario);
            }

            this.mViewCommands.afterApply(viewCommand);
        }

    }

    @Override
    public void showViewState(ViewState viewState) {
        ShowViewStateCommand viewCommand = new ShowViewStateCommand(viewState);
        this.mViewCommands.beforeApply(viewCommand);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ImageView mView : this.mViews) {
                mView.showViewState(viewState);
            }

            this.mViewCommands.afterApply(viewCommand);
        }

    }

    @Override
    public void showImagePreview(Bitmap bitmap) {
        // The command holds the Bitmap reference itself, so the bitmap stays reachable for as long
        // as the command object does.
        ShowImagePreviewCommand viewCommand = new ShowImagePreviewCommand(bitmap);
        this.mViewCommands.beforeApply(viewCommand);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ImageView mView : this.mViews) {
                mView.showImagePreview(bitmap);
            }

            this.mViewCommands.afterApply(viewCommand);
        }

    }

    @Override
    public void showError(Throwable error) {
        // The Throwable is kept in the command, so apply hands the same error object to the view
        // it is given.
        ShowErrorCommand viewCommand = new ShowErrorCommand(error);
        this.mViewCommands.beforeApply(viewCommand);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ImageView mView : this.mViews) {
                mView.showError(error);
            }

            this.mViewCommands.afterApply(viewCommand);
        }

    }

    @Override
    public void startGalleryForResult(CameraRequest cameraRequest) {
        StartGalleryCommand viewCommand = new StartGalleryCommand(cameraRequest);
        this.mViewCommands.beforeApply(viewCommand);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ImageView mView : this.mViews) {
                mView.startGalleryForResult(cameraRequest);
            }

            this.mViewCommands.afterApply(viewCommand);
        }

    }

    @Override
    public void onImageResult(ImageResult imageResult) {
        ImageResultCommand viewCommand = new ImageResultCommand(imageResult);
        this.mViewCommands.beforeApply(viewCommand);
        if (this.mViews != null && !this.mViews.isEmpty()) {
            for (ImageView mView : this.mViews) {
                mView.onImageResult(imageResult);
            }

            this.mViewCommands.afterApply(viewCommand);
        }

    }

    /**
     * Holds the CameraRequest so apply can repeat startGalleryForResult on the view it receives.
     * As with every command here, the string passed to super matches the interface method name.
     */
    public class StartGalleryCommand extends ViewCommand<ImageView> {
        public final CameraRequest cameraRequest;

        public StartGalleryCommand(CameraRequest cameraRequest) {
            super("startGalleryForResult", OneExecutionStateStrategy.class);
            this.cameraRequest = cameraRequest;
        }

        @Override
        public void apply(ImageView viewFuture) {
            viewFuture.startGalleryForResult(this.cameraRequest);
        }
    }

    public class ShowViewStateCommand extends ViewCommand<ImageView> {
        public final ViewState viewState;

        public ShowViewStateCommand(ViewState viewState) {
            super("showViewState", SkipStrategy.class);
            this.viewState = viewState;
        }

        @Override
        public void apply(ImageView viewFuture) {
            viewFuture.showViewState(this.viewState);
        }
    }

    public class CloseCommand extends ViewCommand<ImageView> {
        public CloseCommand() {
            super("close", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ImageView viewFuture) {
            viewFuture.close();
        }
    }

    public class ShowErrorCommand extends ViewCommand<ImageView> {
        public final Throwable error;

        public ShowErrorCommand(Throwable error) {
            super("showError", OneExecutionStateStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ImageView viewFuture) {
            viewFuture.showError(this.error);
        }
    }

    /**
     * The field is named result but holds the same ImageResult that onImageResult received.
     */
    public class ImageResultCommand extends ViewCommand<ImageView> {
        public final ImageResult result;

        public ImageResultCommand(ImageResult result) {
            super("onImageResult", OneExecutionStateStrategy.class);
            this.result = result;
        }

        @Override
        public void apply(ImageView viewFuture) {
            viewFuture.onImageResult(this.result);
        }
    }

    /**
     * infoTipId holds the messageResId given to showInfoTip, passed through unchanged.
     */
    public class ShowInfoTipCommand extends ViewCommand<ImageView> {
        public final int infoTipId;

        public ShowInfoTipCommand(int infoTipId) {
            super("showInfoTip", OneExecutionStateStrategy.class);
            this.infoTipId = infoTipId;
        }

        @Override
        public void apply(ImageView viewFuture) {
            viewFuture.showInfoTip(this.infoTipId);
        }
    }

    public class ShowImagePreviewCommand extends ViewCommand<ImageView> {
        public final Bitmap bitmap;

        public ShowImagePreviewCommand(Bitmap bitmap) {
            super("showImagePreview", OneExecutionStateStrategy.class);
            this.bitmap = bitmap;
        }

        @Override
        public void apply(ImageView viewFuture) {
            viewFuture.showImagePreview(this.bitmap);
        }
    }

    public class SetCaptureScenarioCommand extends ViewCommand<ImageView> {
        public final CaptureScenario captureScenario;

        public SetCaptureScenarioCommand(CaptureScenario captureScenario) {
            super("setCaptureScenario", SkipStrategy.class);
            this.captureScenario = captureScenario;
        }

        @Override
        public void apply(ImageView viewFuture) {
            viewFuture.setCaptureScenario(this.captureScenario);
        }
    }
}
