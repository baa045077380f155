/*
 * Holds one stored group's ID, name and picture file path, as returned by DatabaseManager lookups;
 * the path can be null when the group has no picture.
 */
package com.tutk.kalaySmartHome.group;

public class GroupDB
{
    private int groupID;
    private String groupName;
    private String picFilePath;

    public GroupDB(int groupID, String groupName, String picFilePath)
    {
        super();
        this.groupID = groupID;
        this.groupName = groupName;
        this.picFilePath = picFilePath;
    }

    public int getGroupID()
    {
        return groupID;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public String getPicFilePath()
    {
        return picFilePath;
    }
}
