package com.pocketguideapp.viatorsdk.model;

/**
 * A product category of a destination; it shows as its group name.
 */
public class ViatorCategory {

    private int id;
    private String groupName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        return groupName;
    }
}
