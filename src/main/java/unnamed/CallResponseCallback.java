package unnamed;

/**
 * A {@link qHa} that resumes {@link #delegate} with the call's response, or with a failure built from the error.
 */
public final class CallResponseCallback implements qHa {
    public final fza delegate;

    public CallResponseCallback(fza delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void do__3(oHa call, UHa response) {
        this.delegate.for__2(response);
    }

    @Override
    public void do__2(oHa call, Throwable t) {
        // Errors are converted by hva.a and passed to the same delegate method as a normal
        // response.
        Object failure = hva.a(t);
        this.delegate.for__2(failure);
    }
}
