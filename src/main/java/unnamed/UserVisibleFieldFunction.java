/*
 * Function reference to FieldVisibilityPolicy's isUserVisibleField, bound to one policy instance.
 * invoke casts its untyped argument to ServerFieldInfo and returns the boxed result of
 * isUserVisible.
 */
package unnamed;

public final class UserVisibleFieldFunction extends FunctionRef implements UnaryFunction {
    public UserVisibleFieldFunction(final FieldVisibilityPolicy policy) {
        super(1, policy);
    }

    public final boolean isUserVisible(final ServerFieldInfo p1) {
        NullChecks.checkParameterIsNotNull(p1, "p1");
        return FieldVisibilityPolicy.accessIsUserVisibleField((FieldVisibilityPolicy) receiver, p1);
    }

    @Override
    public final String getName() {
        return "isUserVisibleField";
    }

    @Override
    public final DeclarationContainer getOwner() {
        return ReflectionFactory.getOrCreateKotlinClass(FieldVisibilityPolicy.class);
    }

    @Override
    public final String getSignature() {
        return "isUserVisibleField(Lcom/mitavik/mobile/bcr/data/entity/salesforce/ServerFieldInfo;)Z";
    }

    @Override
    public Object invoke(final Object o) {
        // A non-ServerFieldInfo argument throws ClassCastException here. A null argument passes
        // the cast and reaches the null check in isUserVisible.
        return this.isUserVisible((ServerFieldInfo) o);
    }
}
