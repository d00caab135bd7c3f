/*
 * Integer codes grouped by prefix, with values distinct within each group, for comparing stored
 * options. Utils.setThemes switches on the two theme codes and treats any other value as dark.
 */
package com.lordeza.kylinaria.othermodules;

public class CONST {
    public final static int INGRID_IMG_HIDE = 0;
    public final static int INGRID_IMG_SHOW = 1;

    public final static int ACTIVITY_VISIBLY = 0;
    public final static int ACTIVITY_SORT = 1;
    public final static int ACTIVITY_SOKRASH = 2;

    public final static int UNIT_SHOW_NAME = 0;
    public final static int UNIT_SHOW_NAMESOKR = 1;
    public final static int UNIT_SHOW_SOKR = 2;

    public final static int APP_START_MENU = 0;
    public final static int APP_START_LAST = 1;
    public final static int APP_START_FAVS = 2;
    public final static int APP_START_LIST = 3;
    public final static int APP_START_SIMPLE = 4;

    public final static int APP_THEME_DARK = 0;
    public final static int APP_THEME_LIGHT = 1;

    /**
     * Unlike the other groups, these start at 1, so a value of 0 matches neither.
     */
    public final static int LIST_DYNAM=1;
    public final static int LIST_COLS=2;
}
