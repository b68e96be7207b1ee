package com.galtania.chartbuilder;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 * This class was automatically generated from the
 * resource data.  It should not be modified by hand.
 */

public final class R {
    public static final class drawable {
        public static final int bgr_graph=0x7f02000c;
        public static final int ic_action_search=0x7f02003b;
        public static final int ic_launcher=0x7f02003c;
    }
    public static final class id {
        public static final int menu_settings=0x7f09010c;
        public static final int myDrawer=0x7f09011c;
    }
    public static final class layout {
        public static final int activity_main=0x7f030002;
    }
    public static final class menu {
        public static final int activity_main=0x7f0b0001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int menu_settings=0x7f060002;
        public static final int title_activity_main=0x7f060003;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
    }
}
