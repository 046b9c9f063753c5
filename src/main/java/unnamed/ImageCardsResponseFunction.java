/*
 * Function reference that takes an HTTP changeset response and calls
 * ImageCardsUploader.handleChangesetResponse on the uploader given at construction, returning its
 * CompletionTask.
 */
package unnamed;

public final class ImageCardsResponseFunction extends FunctionRef implements UnaryFunction<HttpResponse<ChangesetResponse>, CompletionTask> {
    public ImageCardsResponseFunction(ImageCardsUploader uploader) {
        // Arity 1, with the uploader stored as the bound receiver that invoke casts back.
        super(1, uploader);
    }

    @Override
    public final String getName() {
        return "handleUploadImageCardsChangesetResponse";
    }

    @Override
    public final DeclarationContainer getOwner() {
        return Reflections.classOf(ImageCardsUploader.class);
    }

    @Override
    public final String getSignature() {
        // Descriptor string reported for reflective use of this reference.
        return "handleUploadImageCardsChangesetResponse(Lretrofit2/Response;)Lio/reactivex/Completable;";
    }

    @Override
    public final CompletionTask invoke(HttpResponse<ChangesetResponse> response) {
        // A null response is rejected before the handler is reached.
        RuntimeChecks.checkParameterNotNull(response, "p1");
        return ImageCardsUploader.handleChangesetResponse((ImageCardsUploader) this.receiver, response);
    }
}
