// Stand-in for the NativeX SDK: hears the rewards redeemed for a watched ad.
package com.nativex.monetization.listeners;

import com.nativex.monetization.communication.RedeemRewardData;

public interface RewardListener {
    void onRedeem(RedeemRewardData data);
}
