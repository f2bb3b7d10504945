/*
 * A plain side-menu entry whose type selects the kind, using the codes in the class comment; the
 * constructor leaves menuColor at its default of zero.
 */
package com.zenvalin.magazine.models;

/**
 * A side menu entry. Types: 0 item, 1 category, 2 page, 3 footer, 4 header.
 */
public class SideMenu {

    public int menuId;
    public String menuName;
    public int icon;
    public int type;
    public int menuColor;
    public boolean menuSelected;

    public SideMenu(int menuId, String menuName, int icon, int type, boolean menuSelected) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.icon = icon;
        this.type = type;
        this.menuSelected = menuSelected;
    }
}
