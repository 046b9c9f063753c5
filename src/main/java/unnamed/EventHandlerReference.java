/*
 * A callable reference bound to a migration view: invoking it passes the argument to the view's
 * onEvent. getOwner, getName and getSignature describe that target method for Kotlin reflection.
 */
package unnamed;

public final class EventHandlerReference extends FunctionReference implements Function1 {
    public EventHandlerReference(From2To3MigrationAndroid10SupportView view) {
        super(1, view);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(From2To3MigrationAndroid10SupportView.class);
    }

    @Override
    public final String getName() {
        return "onEvent";
    }

    @Override
    public final String getSignature() {
        return "onEvent(Lcom/mitavik/mobile/bcr/ui/presentation/migration/From2To3MigrationAndroid10SupportView$Event;)V";
    }

    @Override
    public Object invoke(Object value) {
        // The argument must be an Event, or the cast throws; the result is always Unit.
        handleEvent((From2To3MigrationAndroid10SupportView.Event) value);
        return Unit.INSTANCE;
    }

    public final void handleEvent(From2To3MigrationAndroid10SupportView.Event event) {
        Intrinsics.checkNotNullParameter(event, "p1");
        ((From2To3MigrationAndroid10SupportView) this.receiver).onEvent(event);
    }
}
