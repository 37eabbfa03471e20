/*
 * Adds the per-screen interstitial functions to the Lua module and turns the network's callbacks
 * into "interstitial" events. Networks that track screens report through the screen methods; those
 * that do not use the two methods that pass a null screen.
 */
package br.com.tapps.tpnads;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

/**
 * Lua functions cacheInterstitial(screen), showInterstitial(screen) and
 * hasInterstitialReady(screen), and the "interstitial" events.
 */
public class InterstitialWrapper extends TPNAdNetwork.Wrapper {

    private static final String NAME = "interstitial";

    public InterstitialWrapper(TPNAdNetwork network) {
        super(network);
    }

    @Override
    protected ModuleFunction[] functions() {
        final TPNInterstitialNetwork interstitialNetwork = (TPNInterstitialNetwork) network;
        return new ModuleFunction[]{
                new ModuleFunction("cacheInterstitial", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        interstitialNetwork.cacheInterstitial(L.checkString(1));
                        return 0;
                    }
                }),
                new ModuleFunction("showInterstitial", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        interstitialNetwork.showInterstitial(L.checkString(1));
                        return 0;
                    }
                }),
                new ModuleFunction("hasInterstitialReady", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        // The query needs a screen as its first argument and returns one boolean
                        // to Lua.
                        L.pushBoolean(interstitialNetwork.hasInterstitialReady(L.checkString(1)));
                        return 1;
                    }
                })
        };
    }

    /**
     * For networks without per-screen state: the null screen is left out, so the event carries
     * only isAvailable.
     */
    public void notifyInterstitialLoaded(boolean isAvailable) {
        notifyAvailabilityChanged(null, isAvailable);
    }

    /**
     * Same as notifyClosed with no screen, giving { name = "interstitial", phase = "closed" }.
     */
    public void notifyInterstitialClosed() {
        notifyClosed(null);
    }

    public void notifyAvailabilityChanged(String screen, boolean isAvailable) {
        network.dispatchEvent(NAME, "availability", "screen", screen, "isAvailable", isAvailable);
    }

    public void notifyClosed(String screen) {
        network.dispatchEvent(NAME, "closed", "screen", screen);
    }

    public void notifyClicked() {
        network.dispatchEvent(NAME, "clicked");
    }
}
