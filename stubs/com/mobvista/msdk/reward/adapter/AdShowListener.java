// Stand-in for the Mobvista SDK: what it hands a reward adapter to hear how a show went.
package com.mobvista.msdk.reward.adapter;

public interface AdShowListener {
    void onVideoShowSuccess();

    void onVideoPlayComplete(boolean isCompleteView, String rewardInfo);

    void onVideoAdClicked(String placementId);

    void onVideoPlayError(String errorMsg);
}
