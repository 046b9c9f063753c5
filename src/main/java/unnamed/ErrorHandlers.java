package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.mitavik.mobile.bcr.log.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ErrorHandlers {
  public static final ErrorHandlers instance = new ErrorHandlers();

  public static final ErrorHandler createErrorHandler(boolean runInMainThread) {
    // Captures the stack at the point where the handler is created, not where an error later
    // occurs.
    Throwable creationThrowable = new Throwable();
    return new ErrorHandler(creationThrowable, runInMainThread);
  }

  /**
   * Default-argument bridge: when bit 0 of mask is set, runInMainThread falls back to false.
   */
  public static ErrorHandler createErrorHandler$default(boolean runInMainThread, int mask, Object marker) {
    if ((mask & 1) != 0) {
      runInMainThread = false;
    }

    return createErrorHandler(runInMainThread);
  }

  public static final ErrorHandler createDefaultErrorHandler() {
    return createErrorHandler$default(false, 1, null);
  }

  /**
   * Logs an error of a stream that has no other error path, with the stack of the place that made
   * the handler as the cause; with runInMainThread the error is logged on the main thread.
   */
  public static final class ErrorHandler implements Function1<Throwable, Unit> {
    private final Throwable creationThrowable;
    private final boolean runInMainThread;

    public ErrorHandler(Throwable creationThrowable, boolean runInMainThread) {
      this.creationThrowable = creationThrowable;
      this.runInMainThread = runInMainThread;
    }

    public void handle(Throwable error) {
      if (runInMainThread && Looper.myLooper() != Looper.getMainLooper()) {
        new Handler(Looper.getMainLooper()).post(() -> handle(error));
        return;
      }
      error.addSuppressed(creationThrowable);
      Logger.logError("ErrorHandlers", error.getMessage(), error);
    }

    @Override
    public Unit invoke(Throwable error) {
      handle(error);
      return Unit.INSTANCE;
    }
  }
}
