/*
 * Parent row for an expandable recycler list, with Category items as its children. The
 * Category-based constructor copies that category's fields and collects every category whose
 * parent id equals this id. The other constructors build fixed menu entries that have no children,
 * empty id and url, and optionally an icon resource or a separator flag. getLabel returns the
 * stored label URL-decoded as UTF-8. getChildList returns an empty list when APP_ID is 3, so rows
 * in that build have no children to show.
 */
package com.fenlelix.news.api.models;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.fenlelix.news.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class HeadingCat implements Parent<Category> {
    private String id;
    private String parent;
    private String label;
    private String url;
    private String displayText = "";

    /**
     * -1 means no icon was given; only the int-taking constructors or setIcon change it.
     */
    private int icon = -1;

    private boolean seperator = false;

    /**
     * Only the Category constructor sets this to true, so fixed menu entries keep it false.
     */
    public boolean chev = false;

    private List<Category> categories = new ArrayList<>();

    /**
     * The id is assigned before catsFromCat runs, because matching compares each category's parent
     * with getId(). A category whose getParent() returns null throws a NullPointerException there.
     */
    public HeadingCat(Category category, List<Category> cats) {
        this.id = category.getId();
        this.parent = category.getParent();
        this.label = category.getLabel();
        this.displayText = category.getLabel();
        this.url = category.getUrl();
        chev = true;
        catsFromCat(cats);
    }

    public HeadingCat(String label, String dispText) {
        this.id = "";
        this.parent = "";
        this.label = label;
        this.url = "";
        this.displayText = dispText;
    }

    public HeadingCat(String label, String dispText, boolean seperator) {
        this.id = "";
        this.parent = "";
        this.label = label;
        this.url = "";
        this.displayText = dispText;
        this.seperator = seperator;
    }

    public HeadingCat(String label, String dispText, int icon) {
        this.id = "";
        this.parent = "";
        this.label = label;
        this.url = "";
        this.icon = icon;
        this.displayText = dispText;
    }

    public HeadingCat(String label, String dispText, int icon, boolean seperator) {
        this.id = "";
        this.parent = "";
        this.label = label;
        this.url = "";
        this.icon = icon;
        this.seperator = seperator;
        this.displayText = dispText;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * Decodes percent escapes and '+', so "Health%20%26%20Care" becomes "Health & Care". If
     * decoding throws UnsupportedEncodingException, the raw label is returned instead. displayText
     * is not decoded.
     */
    public String getLabel() {
        try {

            return URLDecoder.decode(label, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * The match ignores case, and the categories list keeps the input order. Matching children are
     * appended to the existing list, so calling this a second time would add duplicates.
     */
    private void catsFromCat(List<Category> cats) {
        for (Category c : cats) {
            if (c.getParent().equalsIgnoreCase(this.getId())) {
                categories.add(c);
            }
        }
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isSeperator() {
        return seperator;
    }

    public void setSeperator(boolean seperator) {
        this.seperator = seperator;
    }

    @Override
    public List<Category> getChildList() {
        // Build 3 always gets a new empty list here, whatever categories were collected.
        if (BuildConfig.APP_ID == 3) {
            return new ArrayList<Category>();
        }
        return categories;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    /**
     * Groups start collapsed.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
