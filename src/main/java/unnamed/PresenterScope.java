/*
 * Lists the three scopes a presenter field can be declared with; PresenterFieldBinder2 uses LOCAL.
 */
package unnamed;

public enum PresenterScope {
  LOCAL,
  WEAK,
  GLOBAL
}
