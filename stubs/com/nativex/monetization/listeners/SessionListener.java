// Stand-in for the NativeX SDK: hears how a session started.
package com.nativex.monetization.listeners;

public interface SessionListener {
    void createSessionCompleted(boolean isVerified, boolean isFirstInitialization, String sessionId);
}
