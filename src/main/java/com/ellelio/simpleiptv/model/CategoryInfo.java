/*
 * An immutable id and name for one playlist group; M3uParserTest checks that categories are listed
 * in order of first appearance.
 */
package com.ellelio.simpleiptv.model;

import java.io.Serializable;

/**
 * One group of a playlist. It is Serializable because ChannelsFragment passes it in its arguments.
 */
public class CategoryInfo implements Serializable {

    private final int id;
    private final String name;

    public CategoryInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
