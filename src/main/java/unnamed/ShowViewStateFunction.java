/*
 * Bound function reference that sends a From3To4MigrationRescanEmptyFieldsViewState to
 * showViewState on the EmptyFieldsRescanScreen given at construction. getOwner, getName and
 * getSignature describe that target method.
 */
package unnamed;

public final class ShowViewStateFunction extends BoundFunctionReference implements UnaryFunction {
    public final void invoke(From3To4MigrationRescanEmptyFieldsViewState p1) {
        RuntimeChecks.checkParameterIsNotNull(p1, "p1");
        ((EmptyFieldsRescanScreen)this.receiver).showViewState(p1);
    }

    @Override
    public final DeclarationContainer getOwner() {
        return ReflectionSupport.classOf(EmptyFieldsRescanScreen.class);
    }

    @Override
    public final String getName() {
        return "showViewState";
    }

    @Override
    public final String getSignature() {
        return "showViewState(Lcom/mitavik/mobile/bcr/ui/presentation/migration/rescan/From3To4MigrationRescanEmptyFieldsViewState;)V";
    }

    public ShowViewStateFunction(EmptyFieldsRescanScreen receiver) {
        // Arity 1, with the screen as the bound receiver.
        super(1, receiver);
    }

    @Override
    public Object invoke(Object value) {
        // The generic entry point casts its argument, so a value of another type throws
        // ClassCastException; it returns UnitValue.INSTANCE as the function result.
        this.invoke((From3To4MigrationRescanEmptyFieldsViewState)value);
        return UnitValue.INSTANCE;
    }

}
