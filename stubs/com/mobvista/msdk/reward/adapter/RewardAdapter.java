// Stand-in for the Mobvista SDK: what it asks of a reward adapter that it loads.
package com.mobvista.msdk.reward.adapter;

public interface RewardAdapter {
    boolean isReady();

    void showAd(AdShowListener showListener);

    void setLoadListener(AdLoadListener loadListener);
}
