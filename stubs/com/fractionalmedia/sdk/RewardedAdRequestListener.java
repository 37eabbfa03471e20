// Stand-in for the AdZone SDK: the callbacks of a rewarded ad request.
package com.fractionalmedia.sdk;

public interface RewardedAdRequestListener extends AdRequestListener {
    void shouldRewardUser();
}
