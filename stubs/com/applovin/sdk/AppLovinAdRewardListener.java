// Stand-in for the AppLovin SDK: told of the reward of a watched ad.
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map map);
}
