/*
 * A mutable holder for one parsed channel. M3uParserTest shows how the parser fills it: an empty
 * name falls back to tvg-name and then to "No name", and the logo falls back to the name. A
 * channel without tvg-num gets a running count among such channels. groupId is the 1-based
 * position of its group by first appearance, or -1 when the channel has no group. addedNum counts
 * channels from 1 in file order.
 */
package com.ellelio.simpleiptv.model;

/**
 * One channel of a playlist, filled by M3uParser.
 */
public class ChannelsInfo {

    private String url;
    private String name;
    private String tvgId;
    private String tvgName;
    private String logo;
    private String tvgShift;
    /**
     * Either the tvg-num value or the running count; the sort by number orders on it.
     */
    private int tvgNum;
    private int groupId;
    private int addedNum;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTvgId(String tvgId) {
        this.tvgId = tvgId;
    }

    public void setTvgName(String tvgName) {
        this.tvgName = tvgName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setTvgShift(String tvgShift) {
        this.tvgShift = tvgShift;
    }

    public int getTvgNum() {
        return tvgNum;
    }

    public void setTvgNum(int tvgNum) {
        this.tvgNum = tvgNum;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getAddedNum() {
        return addedNum;
    }

    public void setAddedNum(int addedNum) {
        this.addedNum = addedNum;
    }
}
