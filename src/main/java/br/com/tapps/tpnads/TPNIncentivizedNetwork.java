/*
 * Contract for rewarded ads cached by id and shown by screen, both non-null.
 */
package br.com.tapps.tpnads;

import android.support.annotation.NonNull;

public interface TPNIncentivizedNetwork {
    void cacheIncentivized(@NonNull String incentivizedId);

    void showIncentivized(@NonNull String incentivizedScreen);
}
