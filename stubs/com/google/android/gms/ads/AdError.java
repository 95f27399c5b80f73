// Stand-in for com.google.android.gms:play-services-ads (not served here): the members AdsManager calls,
// answering as a device where the ads service has nothing to serve (every load ends in "no fill").
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
