package com.quavanor.mobile.image;

public final class R {

    public static final class color {
        public static final int black = 2131296259;
        public static final int blue = 2131296262;
        public static final int btn_radio_off = 2131296334;
        public static final int btn_radio_off_pressed = 2131296337;
        public static final int btn_radio_off_selected = 2131296339;
        public static final int btn_radio_on = 2131296335;
        public static final int btn_radio_on_pressed = 2131296336;
        public static final int btn_radio_on_selected = 2131296338;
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
        public static final int text_gray_white = 2131296524;
        public static final int white = 2131296258;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int gap = 2131099659;
        public static final int gap_large = 2131099661;
        public static final int gap_mini = 2131099657;
        public static final int gap_small = 2131099658;
        public static final int gap_x2 = 2131099660;
        public static final int imageBrowsingHeaderHeight = 2131099672;
        public static final int min_area_action = 2131099662;
        public static final int min_area_view = 2131099663;
        public static final int padding_normal = 2131099671;
        public static final int text_large = 2131099670;
        public static final int text_mini = 2131099664;
        public static final int text_normal = 2131099668;
        public static final int text_normal_plus = 2131099669;
        public static final int text_normal_sub = 2131099667;
        public static final int text_small = 2131099666;
        public static final int text_small_sub = 2131099665;
    }

    public static final class drawable {
        public static final int add_pic_selector = 2130837505;
        public static final int bg_addpic_nor = 2130837524;
        public static final int bg_addpic_press = 2130837525;
        public static final int btn_radio = 2130837635;
        public static final int house = 2130837727;
        public static final int ic_launcher = 2130837744;
        public static final int noimages = 2130837867;
    }

    public static final class id {
        public static final int action_settings = 2131362204;
        public static final int btnLeft = 2131362150;
        public static final int btnRight = 2131362155;
        public static final int button1 = 2131361952;
        public static final int fdd_sudoku_image_widget = 2131362125;
        public static final int flContainer = 2131362146;
        public static final int hsvBar = 2131362159;
        public static final int image = 2131362041;
        public static final int ivBottomLine = 2131362156;
        public static final int ivImage = 2131362157;
        public static final int llCenter = 2131362152;
        public static final int llImagePagerContainer = 2131362147;
        public static final int llLeft = 2131362151;
        public static final int llRight = 2131362154;
        public static final int loading = 2131361962;
        public static final int nine_img = 2131362074;
        public static final int photo1 = 2131362077;
        public static final int photo10 = 2131362088;
        public static final int photo11 = 2131362089;
        public static final int photo12 = 2131362090;
        public static final int photo2 = 2131362078;
        public static final int photo3 = 2131362079;
        public static final int photo4 = 2131362080;
        public static final int photo5 = 2131362082;
        public static final int photo6 = 2131362083;
        public static final int photo7 = 2131362084;
        public static final int photo8 = 2131362085;
        public static final int photo9 = 2131362087;
        public static final int photosContainer = 2131362075;
        public static final int rgTypeBar = 2131362160;
        public static final int row1 = 2131362076;
        public static final int row2 = 2131362081;
        public static final int row3 = 2131362086;
        public static final int singlePhoto = 2131362126;
        public static final int textView1 = 2131361813;
        public static final int tvPagination = 2131362158;
        public static final int tvTitle = 2131362153;
        public static final int tvTypePageDescription = 2131362149;
        public static final int vpImage = 2131362148;
    }

    public static final class layout {
        public static final int activity_main = 2130903057;
        public static final int add_img_layout = 2130903081;
        public static final int fdd_sudoku_image_layout = 2130903095;
        public static final int google_color_layout = 2130903096;
        public static final int image_browsing_activity = 2130903109;
        public static final int image_browsing_activity_scalable = 2130903110;
        public static final int image_browsing_header = 2130903111;
        public static final int image_browsing_header_with_delete = 2130903112;
        public static final int image_browsing_page_item = 2130903113;
        public static final int image_browsing_pagination = 2130903114;
        public static final int image_browsing_type_bar = 2130903115;
        public static final int image_browsing_type_bar_item = 2130903116;
        public static final int image_browsing_type_bar_item_scalable = 2130903117;
        public static final int item_pager_image = 2130903119;
        public static final int item_pager_image_scalable = 2130903120;
    }

    public static final class menu {
        public static final int main = 2131492864;
    }

    public static final class string {
        public static final int action_settings = 2131165188;
        public static final int app_name = 2131165187;
        public static final int hello_world = 2131165189;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int scale_image_style = 2131230724;
    }
}
