/*
 * Single-method contract for creating an object from one parameter.
 */
package unnamed;

public interface InstanceFactory {
    Object newInstance(Object param);
}
