/*
 * Adds the rewarded-interstitial functions, which take no arguments, to the Lua module and turns
 * the network's callbacks into "incentivizedInterstitial" events. The network must implement
 * TPNIncentivizedInterstitialNetwork, since functions() casts it when the module is built.
 */
package br.com.tapps.tpnads;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

/**
 * Lua functions cacheIncentivizedInterstitial(), showIncentivizedInterstitial() and
 * hasIncentivizedInterstitialReady(), and the "incentivizedInterstitial" events.
 */
public class IncentivizedInterstitialWrapper extends TPNAdNetwork.Wrapper {

    private static final String NAME = "incentivizedInterstitial";

    public IncentivizedInterstitialWrapper(TPNAdNetwork network) {
        super(network);
    }

    @Override
    protected ModuleFunction[] functions() {
        // Cast once while the module table is built; the three closures share it.
        final TPNIncentivizedInterstitialNetwork incentivizedNetwork = (TPNIncentivizedInterstitialNetwork) network;
        return new ModuleFunction[]{
                new ModuleFunction("cacheIncentivizedInterstitial", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        incentivizedNetwork.cacheIncentivizedInterstitial();
                        return 0;
                    }
                }),
                new ModuleFunction("showIncentivizedInterstitial", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        incentivizedNetwork.showIncentivizedInterstitial();
                        return 0;
                    }
                }),
                new ModuleFunction("hasIncentivizedInterstitialReady", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        // The one pushed boolean is the single value the Lua caller receives,
                        // which is why this returns 1.
                        L.pushBoolean(incentivizedNetwork.hasIncentivizedInterstitialReady());
                        return 1;
                    }
                })
        };
    }

    public void notifyLoaded(boolean isAvailable) {
        // isAvailable is always set, being a primitive boolean, so the event always carries it.
        network.dispatchEvent(NAME, "availability", "isAvailable", isAvailable);
    }

    public void notifyClosed(boolean rewarded) {
        // rewarded tells the game whether to grant the reward for this view.
        network.dispatchEvent(NAME, "closed", "rewarded", rewarded);
    }

    public void notifyClicked() {
        network.dispatchEvent(NAME, "clicked");
    }
}
