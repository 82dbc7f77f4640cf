package com.quavanor.mobile.api;

public final class R {
    public static final class anim {
        public static final int from_left_out=0x7f04000a;

        public static final int from_right_in=0x7f04000b;

        public static final int from_up_out=0x7f04000c;

        public static final int from_down_in=0x7f040009;

        public static final int none=0x7f04000d;

        public static final int slide_in_from_bottom=0x7f040012;

        public static final int slide_out_to_top=0x7f040015;

        public static final int slide_in_from_top=0x7f040013;

        public static final int dialog_exit=0x7f040008;

        public static final int slide_out_to_bottom=0x7f040014;

        public static final int dialog_enter=0x7f040007;
    }
    public static final class drawable {
        public static final int btn_cancel_selector=0x7f020063;

        public static final int bg_pop_top=0x7f020047;

        public static final int bg_addpic_press=0x7f020015;

        public static final int bg_addpic_nor=0x7f020014;

        public static final int bg_tcbox=0x7f02004f;

        public static final int bg_tips=0x7f020051;

        public static final int btn_blue_nor=0x7f02005e;

        public static final int btn_blue_press=0x7f02005f;

        public static final int default_ptr_flip=0x7f0200ab;

        public static final int btn_radio=0x7f020083;

        public static final int btn_certain_selector=0x7f020064;

        public static final int btn_gray_nor=0x7f02006c;

        public static final int default_ptr_rotate=0x7f0200ac;

        public static final int dialog_btn_gray_nor=0x7f0200b3;

        public static final int dialog_bg_default_1=0x7f0200b0;

        public static final int btn_gray_press=0x7f02006d;

        public static final int ic_launcher=0x7f0200f0;

        public static final int add_pic_selector=0x7f020001;

        public static final int dialog_left_btn_slc=0x7f0200b5;

        public static final int dialog_btn_blue_nor=0x7f0200b1;

        public static final int dialog_right_btn_slc=0x7f0200b7;

        public static final int indicator_arrow=0x7f020153;

        public static final int bg_back=0x7f020016;

        public static final int indicator_bg_top=0x7f020155;

        public static final int dialog_btn_blue_press=0x7f0200b2;

        public static final int indicator_bg_bottom=0x7f020154;

        public static final int dialog_right_btn_bg=0x7f0200b6;

        public static final int noimages=0x7f02016b;

        public static final int house=0x7f0200df;

        public static final int ico_back_press=0x7f0200fc;

        public static final int ico_back_nor=0x7f0200fb;

        public static final int ico_search=0x7f020138;

        public static final int dialog_btn_gray_press=0x7f0200b4;
    }
    public static final class string {
        public static final int pull_to_refresh_release_label=0x7f070007;

        public static final int pull_to_refresh_from_bottom_release_label=0x7f07000a;

        public static final int pull_to_refresh_from_bottom_pull_label=0x7f070009;

        public static final int pull_to_refresh_refreshing_label=0x7f070008;

        public static final int action_settings=0x7f070004;

        public static final int pull_to_refresh_pull_label=0x7f070006;

        public static final int back=0x7f07000c;

        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f07000b;

        public static final int app_name=0x7f070003;

        public static final int hello_world=0x7f070005;
    }
    public static final class color {
        public static final int dodgerblue=0x7f0900d3;

        public static final int springgreen=0x7f0900d7;

        public static final int g_orange_bright=0x7f09003c;

        public static final int maroon=0x7f0900b5;

        public static final int lightgreen=0x7f0900aa;

        public static final int slateblue=0x7f0900bf;

        public static final int orchid=0x7f09008f;

        public static final int g_blue_light=0x7f09000b;

        public static final int antiquewhite=0x7f090077;

        public static final int darkcyan=0x7f0900dc;

        public static final int indianred=0x7f090096;

        public static final int g_blue_bright_ppp=0x7f090015;

        public static final int g_orange_light_p=0x7f090036;

        public static final int g_orange_bright_pp=0x7f09003e;

        public static final int gray=0x7f090007;

        public static final int thistle=0x7f090090;

        public static final int seashell=0x7f09005d;

        public static final int item=0x7f0900e3;

        public static final int g_blue_bright_sss=0x7f09000f;

        public static final int g_green_light_ss=0x7f090025;

        public static final int silver=0x7f090098;

        public static final int mediumblue=0x7f0900df;

        public static final int g_purple_bright_p=0x7f090021;

        public static final int g_red_light_p=0x7f090044;

        public static final int g_green_light_s=0x7f090026;

        public static final int aquamarine=0x7f0900b6;

        public static final int darkorange=0x7f09006c;

        public static final int darkslateblue=0x7f0900c8;

        public static final int g_red_bright_ss=0x7f090048;

        public static final int brown=0x7f0900a4;

        public static final int palevioletred=0x7f09008d;

        public static final int salmon=0x7f090078;

        public static final int ghostwhite=0x7f090079;

        public static final int chartreuse=0x7f0900b7;

        public static final int g_red_bright_p=0x7f09004b;

        public static final int text_gray_white=0x7f09010c;

        public static final int pink=0x7f090068;

        public static final int linen=0x7f090076;

        public static final int title=0x7f0900e4;

        public static final int lightgrey=0x7f090092;

        public static final int g_purple_bright=0x7f090020;

        public static final int lightpink=0x7f090069;

        public static final int black=0x7f090003;

        public static final int magenta=0x7f090073;

        public static final int g_blue_light_sss=0x7f090008;

        public static final int floralwhite=0x7f09005a;

        public static final int paleturquoise=0x7f0900a0;

        public static final int darkkhaki=0x7f090099;

        public static final int g_purple_light_ppp=0x7f09001c;

        public static final int teal=0x7f0900dd;

        public static final int g_orange_light_ss=0x7f090033;

        public static final int forestgreen=0x7f0900d1;

        public static final int g_green_light_p=0x7f090028;

        public static final int beige=0x7f09007c;

        public static final int darkolivegreen=0x7f0900c5;

        public static final int navy=0x7f0900e1;

        public static final int main_top_bg=0x7f090054;

        public static final int g_purple_light=0x7f090019;

        public static final int olivedrab=0x7f0900be;

        public static final int oldlace=0x7f090074;

        public static final int purple=0x7f0900b4;

        public static final int cadetblue=0x7f0900c4;

        public static final int honeydew=0x7f090080;

        public static final int cornflowerblue=0x7f0900c3;

        public static final int lightyellow=0x7f090057;

        public static final int khaki=0x7f090082;

        public static final int wheat=0x7f09007d;

        public static final int sandybrown=0x7f09007e;

        public static final int dimgray=0x7f0900c0;

        public static final int grey=0x7f0900b2;

        public static final int g_green_bright_s=0x7f09002d;

        public static final int deeppink=0x7f090071;

        public static final int darksalmon=0x7f090086;

        public static final int lavender=0x7f090087;

        public static final int seagreen=0x7f0900d0;

        public static final int g_green_light=0x7f090027;

        public static final int plum=0x7f09008a;

        public static final int g_blue_bright_s=0x7f090011;

        public static final int g_blue_bright_pp=0x7f090014;

        public static final int g_blue_bright=0x7f090012;

        public static final int cyan=0x7f0900d6;

        public static final int burlywood=0x7f090089;

        public static final int azure=0x7f09007f;

        public static final int blue=0x7f090006;

        public static final int lightgoldenrodyellow=0x7f090075;

        public static final int chocolate=0x7f090094;

        public static final int hotpink=0x7f09006e;

        public static final int darkseagreen=0x7f0900ab;

        public static final int g_orange_light_sss=0x7f090032;

        public static final int g_red_light_ppp=0x7f090046;

        public static final int g_green_bright=0x7f09002e;

        public static final int lightseagreen=0x7f0900d2;

        public static final int lightsalmon=0x7f09006b;

        public static final int cornsilk=0x7f09005c;

        public static final int steelblue=0x7f0900c9;

        public static final int crimson=0x7f09008c;

        public static final int red=0x7f090004;

        public static final int g_blue_light_pp=0x7f09000d;

        public static final int lawngreen=0x7f0900b8;

        public static final int lavenderblush=0x7f09005e;

        public static final int g_orange_light=0x7f090035;

        public static final int g_green_bright_p=0x7f09002f;

        public static final int peru=0x7f090095;

        public static final int darkred=0x7f0900ae;

        public static final int lightcoral=0x7f090083;

        public static final int mediumvioletred=0x7f090097;

        public static final int darkblue=0x7f0900e0;

        public static final int g_purple_light_sss=0x7f090016;

        public static final int darkslategray=0x7f0900ce;

        public static final int darkslategrey=0x7f0900cf;

        public static final int g_blue_light_ppp=0x7f09000e;

        public static final int orangered=0x7f090070;

        public static final int bisque=0x7f090062;

        public static final int gainsboro=0x7f09008b;

        public static final int darkviolet=0x7f0900a8;

        public static final int green=0x7f090005;

        public static final int gold=0x7f090067;

        public static final int lightblue=0x7f0900a2;

        public static final int darkgoldenrod=0x7f09009c;

        public static final int darkturquoise=0x7f0900da;

        public static final int greenyellow=0x7f0900a1;

        public static final int tomato=0x7f09006f;

        public static final int tan=0x7f090093;

        public static final int g_green_bright_sss=0x7f09002b;

        public static final int skyblue=0x7f0900b1;

        public static final int main_bottom_bg=0x7f090055;

        public static final int g_purple_bright_ppp=0x7f090023;

        public static final int darkmagenta=0x7f0900ad;

        public static final int g_red_light_sss=0x7f090040;

        public static final int moccasin=0x7f090064;

        public static final int darkgray=0x7f0900a3;

        public static final int g_orange_light_pp=0x7f090037;

        public static final int palegreen=0x7f0900a7;

        public static final int lightgray=0x7f090091;

        public static final int darkgreen=0x7f0900de;

        public static final int blueviolet=0x7f0900af;

        public static final int dimgrey=0x7f0900c1;

        public static final int g_orange_bright_p=0x7f09003d;

        public static final int papayawhip=0x7f09005f;

        public static final int powderblue=0x7f09009e;

        public static final int graytitle=0x7f0900e5;

        public static final int lightsteelblue=0x7f09009f;

        public static final int yellow=0x7f090058;

        public static final int mediumpurple=0x7f0900a9;

        public static final int mypink=0x7f0900e6;

        public static final int transparent=0x7f0900e7;

        public static final int navajowhite=0x7f090065;

        public static final int mistyrose=0x7f090061;

        public static final int g_purple_bright_sss=0x7f09001d;

        public static final int lightslategray=0x7f0900ba;

        public static final int g_red_bright_ppp=0x7f09004d;

        public static final int lightslategrey=0x7f0900bb;

        public static final int slategray=0x7f0900bc;

        public static final int indigo=0x7f0900c6;

        public static final int saddlebrown=0x7f0900ac;

        public static final int g_red_bright_sss=0x7f090047;

        public static final int aqua=0x7f0900d5;

        public static final int g_blue_light_ss=0x7f090009;

        public static final int darkorchid=0x7f0900a6;

        public static final int olive=0x7f0900b3;

        public static final int violet=0x7f090085;

        public static final int bg=0x7f0900e2;

        public static final int midnightblue=0x7f0900d4;

        public static final int g_purple_light_pp=0x7f09001b;

        public static final int limegreen=0x7f0900cd;

        public static final int g_red_bright=0x7f09004a;

        public static final int lime=0x7f0900d8;

        public static final int mediumspringgreen=0x7f0900d9;

        public static final int mediumseagreen=0x7f0900cc;

        public static final int g_green_bright_ss=0x7f09002c;

        public static final int aliceblue=0x7f090081;

        public static final int blanchedalmond=0x7f090060;

        public static final int btn_radio_off=0x7f09004e;

        public static final int btn_radio_off_pressed=0x7f090051;

        public static final int btn_radio_off_selected=0x7f090053;

        public static final int btn_radio_on=0x7f09004f;

        public static final int btn_radio_on_pressed=0x7f090050;

        public static final int btn_radio_on_selected=0x7f090052;

        public static final int coral=0x7f09006d;

        public static final int deepskyblue=0x7f0900db;

        public static final int deepyellow=0x7f090063;

        public static final int firebrick=0x7f09009d;

        public static final int fuchsia=0x7f090072;

        public static final int g_blue_bright_p=0x7f090013;

        public static final int g_blue_bright_ss=0x7f090010;

        public static final int g_blue_light_p=0x7f09000c;

        public static final int g_blue_light_s=0x7f09000a;

        public static final int g_green_bright_pp=0x7f090030;

        public static final int g_green_bright_ppp=0x7f090031;

        public static final int g_green_light_pp=0x7f090029;

        public static final int g_green_light_ppp=0x7f09002a;

        public static final int g_green_light_sss=0x7f090024;

        public static final int g_orange_bright_ppp=0x7f09003f;

        public static final int g_orange_bright_s=0x7f09003b;

        public static final int g_orange_bright_ss=0x7f09003a;

        public static final int g_orange_bright_sss=0x7f090039;

        public static final int g_orange_light_ppp=0x7f090038;

        public static final int g_orange_light_s=0x7f090034;

        public static final int g_purple_bright_pp=0x7f090022;

        public static final int g_purple_bright_s=0x7f09001f;

        public static final int g_purple_bright_ss=0x7f09001e;

        public static final int g_purple_light_p=0x7f09001a;

        public static final int g_purple_light_s=0x7f090018;

        public static final int g_purple_light_ss=0x7f090017;

        public static final int g_red_bright_pp=0x7f09004c;

        public static final int g_red_bright_s=0x7f090049;

        public static final int g_red_light=0x7f090043;

        public static final int g_red_light_pp=0x7f090045;

        public static final int g_red_light_s=0x7f090042;

        public static final int g_red_light_ss=0x7f090041;

        public static final int goldenrod=0x7f09008e;

        public static final int ivory=0x7f090056;

        public static final int lemonchiffon=0x7f09005b;

        public static final int lightcyan=0x7f090088;

        public static final int lightskyblue=0x7f0900b0;

        public static final int mediumaquamarine=0x7f0900c2;

        public static final int mediumorchid=0x7f09009b;

        public static final int mediumslateblue=0x7f0900b9;

        public static final int mediumturquoise=0x7f0900c7;

        public static final int mintcream=0x7f09007a;

        public static final int orange=0x7f09006a;

        public static final int palegoldenrod=0x7f090084;

        public static final int peachpuff=0x7f090066;

        public static final int rosybrown=0x7f09009a;

        public static final int royalblue=0x7f0900ca;

        public static final int sienna=0x7f0900a5;

        public static final int slategrey=0x7f0900bd;

        public static final int snow=0x7f090059;

        public static final int turquoise=0x7f0900cb;

        public static final int white=0x7f090002;

        public static final int whitesmoke=0x7f09007b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;

        public static final int activity_title_btn_height=0x7f06001f;

        public static final int activity_title_btn_min_width=0x7f06001e;

        public static final int activity_title_height=0x7f06001c;

        public static final int activity_title_ibtn_min_width=0x7f06001d;

        public static final int activity_vertical_margin=0x7f060001;

        public static final int dialog_title_height=0x7f060019;

        public static final int gap=0x7f06000b;

        public static final int gap_large=0x7f06000d;

        public static final int gap_mini=0x7f060009;

        public static final int gap_small=0x7f06000a;

        public static final int gap_x2=0x7f06000c;

        public static final int header_footer_left_right_padding=0x7f060023;

        public static final int header_footer_top_bottom_padding=0x7f060024;

        public static final int imageBrowsingHeaderHeight=0x7f060018;

        public static final int indicator_corner_radius=0x7f060021;

        public static final int indicator_internal_padding=0x7f060022;

        public static final int indicator_right_padding=0x7f060020;

        public static final int min_area_action=0x7f06000e;

        public static final int min_area_view=0x7f06000f;

        public static final int padding_normal=0x7f060017;

        public static final int pic_height=0x7f06001b;

        public static final int pic_width=0x7f06001a;

        public static final int text_large=0x7f060016;

        public static final int text_mini=0x7f060010;

        public static final int text_normal=0x7f060014;

        public static final int text_normal_plus=0x7f060015;

        public static final int text_normal_sub=0x7f060013;

        public static final int text_small=0x7f060012;

        public static final int text_small_sub=0x7f060011;
    }
    public static final class id {
        public static final int disabled=0x7f0a0003;

        public static final int both=0x7f0a0006;

        public static final int yun_content_view_layout=0x7f0a019b;

        public static final int manualOnly=0x7f0a0007;

        public static final int message=0x7f0a0141;

        public static final int dialog_title=0x7f0a0140;

        public static final int dialog_message=0x7f0a0142;

        public static final int left_text_button=0x7f0a00c3;

        public static final int leftBtn=0x7f0a0144;

        public static final int middle_title_text=0x7f0a018f;

        public static final int rightBtn=0x7f0a0145;

        public static final int tab_content=0x7f0a0146;

        public static final int tab_widget=0x7f0a0147;

        public static final int left_layout=0x7f0a00c2;

        public static final int left_image_button=0x7f0a018e;

        public static final int flContainer=0x7f0a0162;

        public static final int title=0x7f0a013f;

        public static final int pull_to_refresh_progress=0x7f0a018a;

        public static final int textView1=0x7f0a0015;

        public static final int singlePhoto=0x7f0a014e;

        public static final int row1=0x7f0a011c;

        public static final int photo1=0x7f0a011d;

        public static final int flip=0x7f0a000b;

        public static final int ivBottomLine=0x7f0a016c;

        public static final int pullDownFromTop=0x7f0a0008;

        public static final int photo4=0x7f0a0120;

        public static final int photo3=0x7f0a011f;

        public static final int nine_img=0x7f0a011a;

        public static final int photo2=0x7f0a011e;

        public static final int row3=0x7f0a0126;

        public static final int tvLoading=0x7f0a0137;

        public static final int fdd_sudoku_image_widget=0x7f0a014d;

        public static final int pull_to_refresh_sub_text=0x7f0a018c;

        public static final int action_settings=0x7f0a019c;

        public static final int image=0x7f0a00f9;

        public static final int hasLoadedAll=0x7f0a0138;

        public static final int tvPagination=0x7f0a016e;

        public static final int tvTitle=0x7f0a0169;

        public static final int llCenter=0x7f0a0168;

        public static final int lookForMore=0x7f0a0136;

        public static final int btnRight=0x7f0a016b;

        public static final int tvTypePageDescription=0x7f0a0165;

        public static final int yun_title_bar_view=0x7f0a019a;

        public static final int rotate=0x7f0a000a;

        public static final int photo5=0x7f0a0122;

        public static final int pull_to_refresh_text=0x7f0a018b;

        public static final int photosContainer=0x7f0a011b;

        public static final int ivImage=0x7f0a016d;

        public static final int pull_to_refresh_image=0x7f0a0189;

        public static final int photo12=0x7f0a012a;

        public static final int photo11=0x7f0a0129;

        public static final int photo6=0x7f0a0123;

        public static final int pullFromStart=0x7f0a0004;

        public static final int photo9=0x7f0a0127;

        public static final int llRight=0x7f0a016a;

        public static final int llLeft=0x7f0a0167;

        public static final int photo8=0x7f0a0125;

        public static final int right_text_button=0x7f0a0192;

        public static final int loading=0x7f0a00aa;

        public static final int hsvBar=0x7f0a016f;

        public static final int photo10=0x7f0a0128;

        public static final int photo7=0x7f0a0124;

        public static final int button1=0x7f0a00a0;

        public static final int btnLeft=0x7f0a0166;

        public static final int btnli=0x7f0a0143;

        public static final int pullFromEnd=0x7f0a0005;

        public static final int pullUpFromBottom=0x7f0a0009;

        public static final int middle_layout=0x7f0a00c4;

        public static final int right_layout=0x7f0a0190;

        public static final int right_image_button=0x7f0a0191;

        public static final int fl_inner=0x7f0a0188;

        public static final int llImagePagerContainer=0x7f0a0163;

        public static final int rgTypeBar=0x7f0a0170;

        public static final int row2=0x7f0a0121;

        public static final int vpImage=0x7f0a0164;
    }
    public static final class layout {
        public static final int fdd_progress_dialog=0x7f030036;

		public static final int pull_to_refresh_header_vertical=0x7f030056;

        public static final int image_browsing_header_with_delete=0x7f030048;

        public static final int pull_to_refresh_header_horizontal=0x7f030055;
        
        public static final int defaut_tab_layout=0x7f030032;
        
        public static final int image_browsing_type_bar_item=0x7f03004c;

        public static final int add_img_layout=0x7f030029;

		public static final int click_to_load_footer=0x7f03002e;

        public static final int image_browsing_pagination=0x7f03004a;

        public static final int image_browsing_header=0x7f030047;

        public static final int activity_main=0x7f030011;

        public static final int default_dialog_1=0x7f030031;

        public static final int fdd_sudoku_image_layout=0x7f030037;

        public static final int image_browsing_type_bar=0x7f03004b;

        public static final int item_pager_image_scalable=0x7f030050;

        public static final int image_browsing_page_item=0x7f030049;

        public static final int yun_activity=0x7f030062;

        public static final int title_bar=0x7f030058;

        public static final int image_browsing_type_bar_item_scalable=0x7f03004d;

        public static final int google_color_layout=0x7f030038;

        public static final int image_browsing_activity=0x7f030045;

        public static final int image_browsing_activity_scalable=0x7f030046;

        public static final int item_pager_image=0x7f03004f;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;

        public static final int AppTheme=0x7f080001;

        public static final int BaseDialog=0x7f080009;

        public static final int BaseFollowWeixinDialog=0x7f08000a;

        public static final int FddProgressDialog=0x7f08000c;

        public static final int FollowWeixinAnimationDialog=0x7f08000b;

        public static final int YunTheme=0x7f080005;

        public static final int comm_dialog=0x7f08000d;

        public static final int main_tab=0x7f080007;

        public static final int normal_dialog=0x7f080008;

        public static final int scale_image_style=0x7f080004;

        public static final int title_text_button=0x7f080006;
    }
    public static final class attr {
        public static final int ptrDrawable=0x7f010008;

        public static final int ptrDrawableStart=0x7f010009;

        public static final int ptrDrawableEnd=0x7f01000a;

        public static final int ptrSubHeaderTextAppearance=0x7f01000d;

        public static final int ptrRefreshableViewBackground=0x7f010002;

        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000f;

        public static final int ptrHeaderTextAppearance=0x7f01000c;

        public static final int ptrRotateDrawableWhilePulling=0x7f010011;

        public static final int ptrHeaderTextColor=0x7f010004;

        public static final int ptrShowIndicator=0x7f010007;

        public static final int ptrAnimationStyle=0x7f01000e;

        public static final int ptrHeaderSubTextColor=0x7f010005;

        public static final int ptrMode=0x7f010006;

        public static final int ptrOverScroll=0x7f01000b;

        public static final int ptrListViewExtrasEnabled=0x7f010010;

        public static final int ptrDrawableTop=0x7f010013;

        public static final int ptrDrawableBottom=0x7f010014;

        public static final int ptrHeaderBackground=0x7f010003;

        public static final int ptrAdapterViewBackground=0x7f010012;
    }
    public static final class styleable {
        public static final int PullToRefresh_ptrDrawableBottom=18;

        public static final int PullToRefresh_ptrDrawableTop=17;

        public static final int PullToRefresh_ptrDrawableEnd=8;

        public static final int PullToRefresh_ptrDrawableStart=7;

        public static final int PullToRefresh_ptrAdapterViewBackground=16;

        public static final int PullToRefresh_ptrAnimationStyle=12;

        public static final int PullToRefresh_ptrHeaderSubTextColor=3;

        public static final int PullToRefresh_ptrHeaderTextAppearance=10;

        public static final int PullToRefresh_ptrOverScroll=9;

        public static final int PullToRefresh_ptrRefreshableViewBackground=0;

        public static final int PullToRefresh_ptrHeaderTextColor=2;

        public static final int PullToRefresh_ptrListViewExtrasEnabled=14;

        public static final int PullToRefresh_ptrHeaderBackground=1;

        public static final int PullToRefresh_ptrMode=4;

        public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;

        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;

        public static final int PullToRefresh_ptrDrawable=6;

        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;

        public static final int PullToRefresh_ptrShowIndicator=5;

        public static final int[] PullToRefresh=new int[]{
        0x7f010002,0x7f010003,0x7f010004,0x7f010005,
        0x7f010006,0x7f010007,0x7f010008,0x7f010009,
        0x7f01000a,0x7f01000b,0x7f01000c,0x7f01000d,
        0x7f01000e,0x7f01000f,0x7f010010,0x7f010011,
        0x7f010012,0x7f010013,0x7f010014};
    }
}
