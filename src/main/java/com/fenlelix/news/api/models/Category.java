/*
 * Plain model that Gson fills from the login-details JSON. Each field is null when the JSON omits
 * it, and labels and urls arrive URL-encoded.
 */
package com.fenlelix.news.api.models;

/**
 * A category of the site, and also a bottom tab (label and url). Top-level categories have a null
 * parent.
 */
public class Category {
    private String id;
    private String parent;
    private String label;
    private String url;

    public String getId() {
        return id;
    }

    public String getParent() {
        return parent;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
