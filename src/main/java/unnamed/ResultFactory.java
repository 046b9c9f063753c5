/*
 * Creates a BaseScreen with its no-argument constructor, then passes it with the service locator
 * given to do__2 to BaseScreenPopulator; do__3 and if__2 always return false.
 */
package unnamed;

/**
 * Injection factory.
 */
public final class ResultFactory implements VIa<BaseScreen> {
    public ZIa<BaseScreen> injector = new BaseScreenPopulator();
    @Override
    public BaseScreen do__2(_Ia serviceLocator) {
        if__3(serviceLocator);
        BaseScreen baseScreen = new BaseScreen();
        injector.do__2(baseScreen, serviceLocator);
        return baseScreen;
    }

    @Override
    public boolean do__3() {
        return false;
    }

    @Override
    public boolean if__2() {
        return false;
    }

    @Override
    public _Ia if__3(_Ia locator) {
        return locator;
    }
}
