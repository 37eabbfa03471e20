// Stand-in for the Mobvista SDK: what it hands a reward adapter to hear how a load went.
package com.mobvista.msdk.reward.adapter;

public interface AdLoadListener {
    void onVideoLoadSuccess();

    void onVideoLoadFail(String errorMsg);
}
