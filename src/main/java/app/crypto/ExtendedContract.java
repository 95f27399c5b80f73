/*
 * Adds nothing to BaseContract; it only names a subtype of it.
 */
package app.crypto;

public interface ExtendedContract extends BaseContract {
}
