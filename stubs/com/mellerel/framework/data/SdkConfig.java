// Stand-in for the game framework's plug-in configuration (not part of this project): a config map per plug-in name.
package com.mellerel.framework.data;

import java.util.HashMap;
import java.util.Map;

public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();
    private final Map<String, Map<String, String>> maps = new HashMap<>();

    public static SdkConfig getInstance() {
        return instance;
    }

    public void put(String name, Map<String, String> map) {
        maps.put(name, map);
    }

    public Map<String, String> getMapByName(String name) {
        return maps.get(name);
    }
}
