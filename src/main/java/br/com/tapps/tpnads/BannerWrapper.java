/*
 * Adds the three banner functions to the plug-in's Lua module and turns banner callbacks into
 * listener events with name "banner". Each function casts the network to TPNBannerNetwork, so only
 * a network implementing it may add this wrapper.
 */
package br.com.tapps.tpnads;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

/**
 * Lua functions showBanner(...), hideBanner() and setAutorefresh(enabled), and the "banner"
 * events. showBanner's arguments are the network's to read.
 */
public class BannerWrapper extends TPNAdNetwork.Wrapper {

    private static final String NAME = "banner";

    public BannerWrapper(TPNAdNetwork network) {
        super(network);
    }

    @Override
    protected ModuleFunction[] functions() {
        // The cast runs once, when TPNAdNetwork.invoke builds the module table, so a network
        // lacking TPNBannerNetwork fails at load rather than at the first call.
        final TPNBannerNetwork bannerNetwork = (TPNBannerNetwork) network;
        return new ModuleFunction[]{
                new ModuleFunction("showBanner", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        // The whole stack goes on, argument 1 being the first Lua argument.
                        bannerNetwork.showBanner(L);
                        return 0;
                    }
                }),
                new ModuleFunction("hideBanner", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        bannerNetwork.hideBanner();
                        return 0;
                    }
                }),
                new ModuleFunction("setAutorefresh", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        bannerNetwork.setAutorefresh(L.checkBoolean(1));
                        return 0;
                    }
                })
        };
    }

    public void notifyBannerLoaded(boolean isAvailable) {
        // Sends { name = "banner", phase = "availability", isAvailable = ... }; nothing is sent if
        // init received no listener.
        network.dispatchEvent(NAME, "availability", "isAvailable", isAvailable);
    }

    public void notifyClicked() {
        network.dispatchEvent(NAME, "clicked");
    }
}
