/*
 * Holds a saved playlist's title, source and type, all fixed at construction, and an icon letter
 * derived from the title: "list.m3u" gives "l", and a null or empty title gives a null icon.
 */
package com.ellelio.simpleiptv.model;

/**
 * A saved playlist. SettingsStore stores the list as JSON through Gson, so the field names are
 * the stored keys.
 */
public class PlaylistInfo {

    /**
     * The type values: a link is downloaded, a file is read from the device.
     */
    public static final String TYPE_LINK = "link";
    /**
     * MainActivity and PlaylistRepository compare types with equals, so any type other than
     * TYPE_FILE, including null, is handled as a link there.
     */
    public static final String TYPE_FILE = "file";

    private String title;
    private String link;
    private String icon;
    private String type;

    public PlaylistInfo(String title, String link, String type) {
        this.title = title;
        this.link = link;
        this.type = type;
        // The icon shows the title's first letter.
        this.icon = title == null || title.isEmpty() ? null : title.substring(0, 1);
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }
}
