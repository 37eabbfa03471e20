/*
 * Adds cacheIncentivized and showIncentivized to the Lua module and turns the network's callbacks
 * into "incentivized" events tagged with a screen. The network must implement
 * TPNIncentivizedNetwork, which functions() casts to.
 */
package br.com.tapps.tpnads;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

/**
 * Lua functions cacheIncentivized(id) and showIncentivized(screen), and the "incentivized" events.
 */
public class IncentivizedWrapper extends TPNAdNetwork.Wrapper {

    private static final String NAME = "incentivized";

    public IncentivizedWrapper(TPNAdNetwork network) {
        super(network);
    }

    @Override
    protected ModuleFunction[] functions() {
        final TPNIncentivizedNetwork incentivizedNetwork = (TPNIncentivizedNetwork) network;
        return new ModuleFunction[]{
                new ModuleFunction("cacheIncentivized", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        // The cache call takes an id and the show call a screen name; checkString
                        // makes each a required string argument.
                        incentivizedNetwork.cacheIncentivized(L.checkString(1));
                        return 0;
                    }
                }),
                new ModuleFunction("showIncentivized", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        incentivizedNetwork.showIncentivized(L.checkString(1));
                        return 0;
                    }
                })
        };
    }

    public void notifyAvailabilityChanged(String screen, boolean isAvailable) {
        // A null screen is left out of the event by dispatchEvent, while isAvailable is always
        // present.
        network.dispatchEvent(NAME, "availability", "screen", screen, "isAvailable", isAvailable);
    }

    public void notifyClosed(String screen, boolean rewarded) {
        network.dispatchEvent(NAME, "closed", "screen", screen, "rewarded", rewarded);
    }

    public void notifyClicked(String screen) {
        network.dispatchEvent(NAME, "clicked", "screen", screen);
    }
}
