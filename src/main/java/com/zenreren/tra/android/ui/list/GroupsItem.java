package com.zenreren.tra.android.ui.list;

import java.io.Serializable;

/**
 * One group of the signed-in account: its name and its key (the server's "magenturl").
 */
public class GroupsItem implements Serializable {

    private String groupName;
    private String groupKey;

    public String getGroupName() { return groupName; }

    public void setGroupName(String name) { groupName = name; }

    public String getGroupKey() { return groupKey; }

    public void setGroupKey(String key) { groupKey = key; }
}
