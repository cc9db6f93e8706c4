// Stand-in for the game framework's game data (not part of this project): values by key, filled by the game.
package com.mellerel.framework.data;

import java.util.HashMap;
import java.util.Map;

public class GameData {
    private final Map<String, String> values = new HashMap<>();

    public GameData put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public String getData(String key, String fallback) {
        return values.containsKey(key) ? values.get(key) : fallback;
    }

    public String getServerId() {
        return values.get("serverId");
    }

    public String getServerName() {
        return values.get("serverName");
    }

    public String getRoleId() {
        return values.get("roleId");
    }

    public String getRoleName() {
        return values.get("roleName");
    }

    public String getRoleLevel() {
        return values.get("roleLevel");
    }
}
