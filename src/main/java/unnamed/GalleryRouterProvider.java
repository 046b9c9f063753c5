/*
 * A stateless singleton that reads the router from NavigationHolder's shared instance on every
 * invoke, rather than keeping one.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Gives the gallery screen the app's router.
 */
public final class GalleryRouterProvider implements Function0<AppRouter> {
    public static final GalleryRouterProvider INSTANCE = new GalleryRouterProvider();

    private GalleryRouterProvider() {
    }

    @Override
    public AppRouter invoke() {
        return NavigationHolder.Companion.getInstance().getRouter();
    }
}
