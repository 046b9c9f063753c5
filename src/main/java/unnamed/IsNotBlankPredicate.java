/*
 * Exposes a single String test as a shared function object: do__3 casts its argument to String and
 * returns the negation of Pya.super_ on it, while d, e and g return fixed descriptive values.
 */
package unnamed;

public final class IsNotBlankPredicate extends sxa implements Ywa {
   public static final IsNotBlankPredicate INSTANCE = new IsNotBlankPredicate();

   public final boolean isNotBlankString(String p1) {
      txa.byte_(p1, "p1");
      return !Pya.super_(p1);
   }

   @Override
   public Object do__3(Object value) {
      return this.isNotBlankString((String) value);
   }

   public IsNotBlankPredicate() {
      super(1);
   }

   @Override
   public final String d() {
      return "isNotBlank";
   }

   @Override
   public final Zxa e() {
      return Cxa.int_(Gya.class, "accounts_release");
   }

   @Override
   public final String g() {
      return "isNotBlank(Ljava/lang/CharSequence;)Z";
   }
}
