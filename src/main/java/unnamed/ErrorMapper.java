/*
 * Builds Ywa transforms over ScreenState for a page code and for default, idle, error and fatal
 * states, and turns throwables into integer codes. The default and idle transforms are shared
 * instances, while page, error and fatal ones are built per call; error and fatal pass the
 * throwable to txa.byte_ first.
 */
package unnamed;

public final class ErrorMapper {
   public static final ErrorMapper INSTANCE = new ErrorMapper();

   public final Ywa<ScreenState, ScreenState> pageAt(int code) {
      return new PageTransform(code);
   }

   public final Ywa<ScreenState, ScreenState> defaultState() {
      return DefaultTransform.INSTANCE;
   }

   public final Ywa<ScreenState, ScreenState> errorState(Throwable throwable) {
      txa.byte_(throwable, "throwable");
      return new ErrorTransform(throwable);
   }

   public final Ywa<ScreenState, ScreenState> idleState() {
      return IdleTransform.INSTANCE;
   }

   public final Ywa<ScreenState, ScreenState> fatalState(Throwable throwable) {
      txa.byte_(throwable, "throwable");
      return new FatalTransform(throwable);
   }

   /**
    * Static route to toErrorCode on the given mapper; the result is a boxed int, so it is never
    * null.
    */
   public static final Integer errorCodeOf(ErrorMapper mapper, Throwable throwable) {
      return mapper.toErrorCode(throwable);
   }

   // Code carried by the throwable, 401 for qma.a, otherwise -1
   public final Integer toErrorCode(Throwable throwable) {
      int code;
      if (throwable instanceof ApiErrors.ServerException) {
         code = ((ApiErrors.ServerException) throwable).getCode();
      } else if (throwable instanceof yHa) {
         code = ((yHa) throwable).a();
      } else if (throwable instanceof qma.a) {
         code = 401;
      } else {
         code = -1;
      }

      return code;
   }
}
