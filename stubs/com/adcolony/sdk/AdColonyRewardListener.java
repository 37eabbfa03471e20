// Stand-in for the AdColony SDK: told of the reward of a rewarded zone's view.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
