package com.welrimex.ymcbox.Bean;

/**
 * One row for BaseRecyclerAdapter: a title, a description, an icon (a URL, a local file path, or
 * null for none) and a path. The path is a file or folder for the resource lists and the category
 * for the website list; url is set only for websites.
 */
public class Item {
    private String name;
    private String description;
    private String icon;
    private String path;
    private String url;

    public Item(String name, String description, String icon, String path) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
