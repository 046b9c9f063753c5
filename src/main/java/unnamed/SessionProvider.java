/*
 * Provider that builds a new migration-finish handler on every get, taking the context, settings
 * store and data repository from the given service locator. It reports neither lazy nor singleton,
 * and resolveScope hands back the scope it was given.
 */
package unnamed;

import android.content.Context;

public final class SessionProvider implements Converter<MigrationFinish.MigrationFinishHandler> {
    @Override
    public MigrationFinish.MigrationFinishHandler get(ServiceLocator scope) {
        this.resolveScope(scope);
        Context context = scope.getService(Context.class);
        SettingsStore settingsStore = scope.getService(SettingsStore.class);
        DataRepository dataRepository = scope.getService(DataRepository.class);
        return new MigrationFinish.MigrationFinishHandler(context, settingsStore, dataRepository);
    }

    @Override
    public boolean isLazy() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    public ServiceLocator resolveScope(ServiceLocator scope) {
        return scope;
    }
}
