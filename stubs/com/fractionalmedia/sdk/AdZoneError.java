// Stand-in for the AdZone SDK: why a request failed.
package com.fractionalmedia.sdk;

public class AdZoneError {
    private final String message;

    AdZoneError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
