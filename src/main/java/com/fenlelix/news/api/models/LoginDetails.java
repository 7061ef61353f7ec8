/*
 * Gson model of the sign-in reply. Only a status of "success" makes a sign-in, and first and last
 * build the menu's name line. Any field missing from the JSON stays null, which is why callers
 * check first and category before use.
 */
package com.fenlelix.news.api.models;

import java.util.List;

/**
 * The login-details JSON: the sign-in reply, stored as "logindetails_json". The signed-out
 * details carry only tabs.
 */
public class LoginDetails {
    private String status;
    private String first;
    private String last;
    private List<Category> tabs;
    private List<Category> category;

    public String getStatus() {
        return status;
    }

    public String getFirst() {
        return first;
    }

    public String getLast() {
        return last;
    }

    public List<Category> getTabs() {
        return tabs;
    }

    public List<Category> getCategory() {
        return category;
    }
}
