package unnamed;

public final class QuestionMarkMapper extends uxa<String> implements Ywa<String, String> {
  public static final QuestionMarkMapper instance = new QuestionMarkMapper();

  /**
   * The input is ignored; every string maps to "?".
   */
  @Override
  public final String do__3(String it) {
    return "?";
  }

  public QuestionMarkMapper() {
    super(1);
  }
}
