/*
 * Marker interface joining PrimaryHandler and SecondaryHandler without adding methods.
 */
package unnamed;

public interface CombinedHandler extends PrimaryHandler, SecondaryHandler
{
}
