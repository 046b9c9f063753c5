/*
 * Builds Pack instances from a ServiceLocator: create passes the values through prepare, which
 * returns them unchanged, makes an empty Pack and lets the populator fill it.
 */
package unnamed;

public final class DefaultSerializer implements ValueFactory<Pack> {

	public Populator<Pack> serializer = new PackPopulator();

	@Override
	public boolean isNullable() {
		return false;
	}

	@Override
	public boolean isLenient() {
		return false;
	}

	@Override
	public Pack create(ServiceLocator values) {
		prepare(values);
		Pack pack = new Pack();
		serializer.populate(pack, values);

		return pack;
	}

	@Override
	public ServiceLocator prepare(ServiceLocator values) {
		return values;
	}
}
