/*
 * Final encoder whose behavior comes wholly from AbstractEncoder, configured by EncodingConfig.
 */
package app.crypto;

public final class LogEventDefaultEncoder extends AbstractEncoder {

    public LogEventDefaultEncoder(EncodingConfig config) {
        super(config);
    }
}
