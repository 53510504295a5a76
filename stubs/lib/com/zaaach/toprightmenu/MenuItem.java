package com.zaaach.toprightmenu;

/** Stand-in for the unpublished-here TopRightMenu library: only the members this app calls. */
public class MenuItem {

    private final String text;

    public MenuItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
