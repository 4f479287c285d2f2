package com.gardefen.voicechange.testlib;

import java.io.Serializable;

/**
 * One promoted app of LinkActivity: icon, name, description, its tab (a PageType value) and the
 * package its store page opens. Serializable, as it travels in PageFragment's arguments.
 */
public class ItemRef implements Serializable {
    private final int avatar;
    private final String name;
    private final String description;
    private final int type;
    private final String packageName;

    public ItemRef(int avatar, String name, String description, int type, String packageName) {
        this.avatar = avatar;
        this.name = name;
        this.description = description;
        this.type = type;
        this.packageName = packageName;
    }

    public int getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }
}
