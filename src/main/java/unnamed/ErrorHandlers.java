package unnamed;

public final class ErrorHandlers {
  public static final ErrorHandlers instance = new ErrorHandlers();

  public static final Ywa<Throwable, ova> createErrorHandler(boolean runInMainThread) {
    // Captures the stack at the point where the handler is created, not where an error later
    // occurs.
    Throwable creationThrowable = new Throwable();
    return new ErrorHandler(creationThrowable, runInMainThread);
  }

  /**
   * Default-argument bridge: when bit 0 of mask is set, runInMainThread falls back to false.
   */
  public static Ywa createErrorHandler$default(boolean runInMainThread, int mask, Object marker) {
    if ((mask & 1) != 0) {
      runInMainThread = false;
    }

    return createErrorHandler(runInMainThread);
  }

  public static final Ywa<Throwable, ova> createDefaultErrorHandler() {
    return createErrorHandler$default(false, 1, null);
  }
}
