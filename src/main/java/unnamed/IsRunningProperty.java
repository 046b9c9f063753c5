/*
 * Kotlin property reference to Worker.isRunning, shared as INSTANCE: get casts its argument to
 * Worker and boxes isRunning(), and getName, getOwner and getSignature describe that member to
 * Kotlin reflection.
 */
package unnamed;

import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty1;

public final class IsRunningProperty extends PropertyReference1 {
    public static final KProperty1 INSTANCE = new IsRunningProperty();

    @Override
    public Object get(Object obj) {
        return Boolean.valueOf(((Worker) obj).isRunning());
    }

    @Override
    public String getName() {
        return "isRunning";
    }

    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(Worker.class);
    }

    @Override
    public String getSignature() {
        return "isRunning()Z";
    }
}
