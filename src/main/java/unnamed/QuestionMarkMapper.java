/*
 * Maps every string, null included, to a single question mark. The shared instance serves all
 * callers, since the mapper keeps no state.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class QuestionMarkMapper extends Lambda<String> implements Function1<String, String> {
  public static final QuestionMarkMapper instance = new QuestionMarkMapper();

  @Override
  public final String invoke(String it) {
    return "?";
  }

  public QuestionMarkMapper() {
    // 1 is the arity of the function: it takes one argument.
    super(1);
  }
}
