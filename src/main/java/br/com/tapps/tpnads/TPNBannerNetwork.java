package br.com.tapps.tpnads;

import com.naef.jnlua.LuaState;

/**
 * BannerWrapper casts the network to this interface, so banner networks must implement it.
 */
public interface TPNBannerNetwork {
    /** Reads its own arguments from the Lua stack, which is handed on untouched. */
    void showBanner(LuaState luaState);

    void hideBanner();

    void setAutorefresh(boolean enabled);
}
