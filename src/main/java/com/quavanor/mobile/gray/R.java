package com.quavanor.mobile.gray;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int black=0x7f090003;
        public static final int blue=0x7f090006;
        public static final int gray=0x7f090007;
        public static final int green=0x7f090005;
        public static final int g_blue_bright=0x7f090012;
        public static final int g_blue_bright_p=0x7f090013;
        public static final int g_blue_bright_pp=0x7f090014;
        public static final int g_blue_bright_ppp=0x7f090015;
        public static final int g_blue_bright_s=0x7f090011;
        public static final int g_blue_bright_ss=0x7f090010;
        public static final int g_blue_bright_sss=0x7f09000f;
        public static final int g_blue_light=0x7f09000b;
        public static final int g_blue_light_p=0x7f09000c;
        public static final int g_blue_light_pp=0x7f09000d;
        public static final int g_blue_light_ppp=0x7f09000e;
        public static final int g_blue_light_s=0x7f09000a;
        public static final int g_blue_light_ss=0x7f090009;
        public static final int g_blue_light_sss=0x7f090008;
        public static final int g_green_bright=0x7f09002e;
        public static final int g_green_bright_p=0x7f09002f;
        public static final int g_green_bright_pp=0x7f090030;
        public static final int g_green_bright_ppp=0x7f090031;
        public static final int g_green_bright_s=0x7f09002d;
        public static final int g_green_bright_ss=0x7f09002c;
        public static final int g_green_bright_sss=0x7f09002b;
        public static final int g_green_light=0x7f090027;
        public static final int g_green_light_p=0x7f090028;
        public static final int g_green_light_pp=0x7f090029;
        public static final int g_green_light_ppp=0x7f09002a;
        public static final int g_green_light_s=0x7f090026;
        public static final int g_green_light_ss=0x7f090025;
        public static final int g_green_light_sss=0x7f090024;
        public static final int g_orange_bright=0x7f09003c;
        public static final int g_orange_bright_p=0x7f09003d;
        public static final int g_orange_bright_pp=0x7f09003e;
        public static final int g_orange_bright_ppp=0x7f09003f;
        public static final int g_orange_bright_s=0x7f09003b;
        public static final int g_orange_bright_ss=0x7f09003a;
        public static final int g_orange_bright_sss=0x7f090039;
        public static final int g_orange_light=0x7f090035;
        public static final int g_orange_light_p=0x7f090036;
        public static final int g_orange_light_pp=0x7f090037;
        public static final int g_orange_light_ppp=0x7f090038;
        public static final int g_orange_light_s=0x7f090034;
        public static final int g_orange_light_ss=0x7f090033;
        public static final int g_orange_light_sss=0x7f090032;
        public static final int g_purple_bright=0x7f090020;
        public static final int g_purple_bright_p=0x7f090021;
        public static final int g_purple_bright_pp=0x7f090022;
        public static final int g_purple_bright_ppp=0x7f090023;
        public static final int g_purple_bright_s=0x7f09001f;
        public static final int g_purple_bright_ss=0x7f09001e;
        public static final int g_purple_bright_sss=0x7f09001d;
        public static final int g_purple_light=0x7f090019;
        public static final int g_purple_light_p=0x7f09001a;
        public static final int g_purple_light_pp=0x7f09001b;
        public static final int g_purple_light_ppp=0x7f09001c;
        public static final int g_purple_light_s=0x7f090018;
        public static final int g_purple_light_ss=0x7f090017;
        public static final int g_purple_light_sss=0x7f090016;
        public static final int g_red_bright=0x7f09004a;
        public static final int g_red_bright_p=0x7f09004b;
        public static final int g_red_bright_pp=0x7f09004c;
        public static final int g_red_bright_ppp=0x7f09004d;
        public static final int g_red_bright_s=0x7f090049;
        public static final int g_red_bright_ss=0x7f090048;
        public static final int g_red_bright_sss=0x7f090047;
        public static final int g_red_light=0x7f090043;
        public static final int g_red_light_p=0x7f090044;
        public static final int g_red_light_pp=0x7f090045;
        public static final int g_red_light_ppp=0x7f090046;
        public static final int g_red_light_s=0x7f090042;
        public static final int g_red_light_ss=0x7f090041;
        public static final int g_red_light_sss=0x7f090040;
        public static final int red=0x7f090004;
        public static final int white=0x7f090002;
    }
    public static final class dimen {
        public static final int gap=0x7f06000b;
        public static final int gap_large=0x7f06000d;
        public static final int gap_mini=0x7f060009;
        public static final int gap_small=0x7f06000a;
        public static final int gap_x2=0x7f06000c;
        public static final int min_area_action=0x7f06000e;
        public static final int min_area_view=0x7f06000f;
        public static final int text_large=0x7f060016;
        public static final int text_mini=0x7f060010;
        public static final int text_normal=0x7f060014;
        public static final int text_normal_plus=0x7f060015;
        public static final int text_normal_sub=0x7f060013;
        public static final int text_small=0x7f060012;
        public static final int text_small_sub=0x7f060011;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200f0;
    }
    public static final class layout {
        public static final int google_color_layout=0x7f030038;
    }
    public static final class string {
        public static final int app_name=0x7f070003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
