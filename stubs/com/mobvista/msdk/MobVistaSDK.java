// Stand-in for the Mobvista SDK: initialisation with the app's id and key, which it logs under
// "MobVistaSDK".
package com.mobvista.msdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> configuration = new HashMap<>();
        configuration.put("appId", appId);
        configuration.put("appKey", appKey);
        return configuration;
    }

    public void init(Map<String, String> configuration, Context context) {
        Log.d("MobVistaSDK", "init appId=" + configuration.get("appId") + " appKey=" + configuration.get("appKey"));
    }
}
