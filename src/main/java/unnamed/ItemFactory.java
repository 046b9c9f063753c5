/*
 * Makes EditContactActivity instances from a ServiceLocator. create passes the locator through
 * validate, which returns it unchanged, then builds a new activity and fills it with the
 * populator. The populator is a DefaultPopulator unless the public field is replaced. The factory
 * reports itself as neither frozen nor required.
 */
package unnamed;

public final class ItemFactory implements Converter<EditContactActivity> {

    /** Holds activity property population logic */
    public Populator<EditContactActivity> populator;

    public ItemFactory() {
        populator = new DefaultPopulator();
    }

    @Override
    public boolean isFrozen() {
        return false;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public EditContactActivity create(ServiceLocator locator) {
        ServiceLocator serviceLocator = validate(locator);
        EditContactActivity result = new EditContactActivity();

        populator.populate(result, serviceLocator);

        return result;
    }

    @Override
    public ServiceLocator validate(ServiceLocator locator) {
        return locator;
    }

}
