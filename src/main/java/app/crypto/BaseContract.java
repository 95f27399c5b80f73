/*
 * An empty interface that declares no methods, so implementing it adds no behaviour.
 */
package app.crypto;

public interface BaseContract {
}
