package com.example.joint;

public final class R {
    public static final class attr {
        public static final int camera_id=0x7f010001;
        public static final int show_fps=0x7f010000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200f0;
    }
    public static final class id {
        public static final int action_settings=0x7f0a019c;
        public static final int any=0x7f0a0000;
        public static final int back=0x7f0a0001;
        public static final int button1=0x7f0a00a0;
        public static final int front=0x7f0a0002;
        public static final int imageView1=0x7f0a0052;
    }
    public static final class layout {
        public static final int activity_main=0x7f030011;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings=0x7f070004;
        public static final int app_name=0x7f070003;
        public static final int hello_world=0x7f070005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class styleable {
        public static final int[] CameraBridgeViewBase = {
            0x7f010000, 0x7f010001
        };
        public static final int CameraBridgeViewBase_camera_id = 1;
        
        
        public static final int CameraBridgeViewBase_show_fps = 0;
    }
}
