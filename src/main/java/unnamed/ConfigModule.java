/*
 * Registers interface-to-implementation bindings in its constructor; every binding except
 * ScanConfig, which maps to MediaScannerModule, is marked singleton.
 */
package unnamed;

public final class ConfigModule
        extends MigrationStrategyBase {
    public ConfigModule() {
        this.bind(ProfileConfig.class).to(ProfileConfigImpl.class).asSingleton();
        this.bind(SyncConfig.class).to(SyncConfigImpl.class).asSingleton();
        this.bind(ScanConfig.class).to(MediaScannerModule.class);
        this.bind(MediaScanner.class).to(MediaScannerImpl.class).asSingleton();
    }
}
