// Stand-in for the AdZone SDK: the outcome of Start.
package com.fractionalmedia.sdk;

public interface InitializationListener {
    void onSuccess();

    void onFailure(AdZoneError adZoneError);
}
