package com.quavanor.mobile.core;

public final class R {
    public static final class color {
        public static final int black = 2131296259;
        public static final int blue = 2131296262;
        public static final int g_blue_bright = 2131296274;
        public static final int g_blue_bright_p = 2131296275;
        public static final int g_blue_bright_pp = 2131296276;
        public static final int g_blue_bright_ppp = 2131296277;
        public static final int g_blue_bright_s = 2131296273;
        public static final int g_blue_bright_ss = 2131296272;
        public static final int g_blue_bright_sss = 2131296271;
        public static final int g_blue_light = 2131296267;
        public static final int g_blue_light_p = 2131296268;
        public static final int g_blue_light_pp = 2131296269;
        public static final int g_blue_light_ppp = 2131296270;
        public static final int g_blue_light_s = 2131296266;
        public static final int g_blue_light_ss = 2131296265;
        public static final int g_blue_light_sss = 2131296264;
        public static final int g_green_bright = 2131296302;
        public static final int g_green_bright_p = 2131296303;
        public static final int g_green_bright_pp = 2131296304;
        public static final int g_green_bright_ppp = 2131296305;
        public static final int g_green_bright_s = 2131296301;
        public static final int g_green_bright_ss = 2131296300;
        public static final int g_green_bright_sss = 2131296299;
        public static final int g_green_light = 2131296295;
        public static final int g_green_light_p = 2131296296;
        public static final int g_green_light_pp = 2131296297;
        public static final int g_green_light_ppp = 2131296298;
        public static final int g_green_light_s = 2131296294;
        public static final int g_green_light_ss = 2131296293;
        public static final int g_green_light_sss = 2131296292;
        public static final int g_orange_bright = 2131296316;
        public static final int g_orange_bright_p = 2131296317;
        public static final int g_orange_bright_pp = 2131296318;
        public static final int g_orange_bright_ppp = 2131296319;
        public static final int g_orange_bright_s = 2131296315;
        public static final int g_orange_bright_ss = 2131296314;
        public static final int g_orange_bright_sss = 2131296313;
        public static final int g_orange_light = 2131296309;
        public static final int g_orange_light_p = 2131296310;
        public static final int g_orange_light_pp = 2131296311;
        public static final int g_orange_light_ppp = 2131296312;
        public static final int g_orange_light_s = 2131296308;
        public static final int g_orange_light_ss = 2131296307;
        public static final int g_orange_light_sss = 2131296306;
        public static final int g_purple_bright = 2131296288;
        public static final int g_purple_bright_p = 2131296289;
        public static final int g_purple_bright_pp = 2131296290;
        public static final int g_purple_bright_ppp = 2131296291;
        public static final int g_purple_bright_s = 2131296287;
        public static final int g_purple_bright_ss = 2131296286;
        public static final int g_purple_bright_sss = 2131296285;
        public static final int g_purple_light = 2131296281;
        public static final int g_purple_light_p = 2131296282;
        public static final int g_purple_light_pp = 2131296283;
        public static final int g_purple_light_ppp = 2131296284;
        public static final int g_purple_light_s = 2131296280;
        public static final int g_purple_light_ss = 2131296279;
        public static final int g_purple_light_sss = 2131296278;
        public static final int g_red_bright = 2131296330;
        public static final int g_red_bright_p = 2131296331;
        public static final int g_red_bright_pp = 2131296332;
        public static final int g_red_bright_ppp = 2131296333;
        public static final int g_red_bright_s = 2131296329;
        public static final int g_red_bright_ss = 2131296328;
        public static final int g_red_bright_sss = 2131296327;
        public static final int g_red_light = 2131296323;
        public static final int g_red_light_p = 2131296324;
        public static final int g_red_light_pp = 2131296325;
        public static final int g_red_light_ppp = 2131296326;
        public static final int g_red_light_s = 2131296322;
        public static final int g_red_light_ss = 2131296321;
        public static final int g_red_light_sss = 2131296320;
        public static final int gray = 2131296263;
        public static final int green = 2131296261;
        public static final int red = 2131296260;
        public static final int white = 2131296258;
    }

    public static final class dimen {
        public static final int gap = 2131099659;
        public static final int gap_large = 2131099661;
        public static final int gap_mini = 2131099657;
        public static final int gap_small = 2131099658;
        public static final int gap_x2 = 2131099660;
        public static final int min_area_action = 2131099662;
        public static final int min_area_view = 2131099663;
        public static final int text_large = 2131099670;
        public static final int text_mini = 2131099664;
        public static final int text_normal = 2131099668;
        public static final int text_normal_plus = 2131099669;
        public static final int text_normal_sub = 2131099667;
        public static final int text_small = 2131099666;
        public static final int text_small_sub = 2131099665;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837744;
    }

    public static final class layout {
        public static final int google_color_layout = 2130903096;
    }

    public static final class string {
        public static final int app_name = 2131165187;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
