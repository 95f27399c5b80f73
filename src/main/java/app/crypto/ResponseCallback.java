package app.crypto;

/** Receives the result for a request id held by TwaMessageBridge. */
public interface ResponseCallback {
    void onResponse(String payload);
}
