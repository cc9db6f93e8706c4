// Stand-in for the game framework's plug-in base class (not part of this project).
package com.youzu.su.platform.utils;

public abstract class BasePlugin {
    public int getLogoutType() {
        return 0;
    }
}
