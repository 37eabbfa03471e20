// Stand-in for the AppLovin SDK: the click listener of a show. The stand-in's ads take no clicks.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
}
