package com.yf.ui;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int centerTextColor = 2130772702;
        public static final int otherTextColor = 2130772703;
        public static final int pb_textComplete = 2130772489;
        public static final int pb_textError = 2130772490;
        public static final int pb_textProgress = 2130772488;
        public static final int pb_completeDrawable = 2130772492;
        public static final int pb_errorDrawable = 2130772493;
        public static final int pb_progressDrawable = 2130772491;
        public static final int pw_text = 2130772504;
        public static final int pw_textColor = 2130772505;
        public static final int pw_textSize = 2130772506;
        public static final int pw_barColor = 2130772507;
        public static final int pw_rimColor = 2130772508;
        public static final int pw_rimWidth = 2130772509;
        public static final int pw_spinSpeed = 2130772510;
        public static final int pw_delayMillis = 2130772511;
        public static final int pw_circleColor = 2130772512;
        public static final int pw_radius = 2130772513;
        public static final int pw_barWidth = 2130772514;
        public static final int pw_barLength = 2130772515;
        public static final int pw_contourColor = 2130772516;
        public static final int pw_contourSize = 2130772517;
        public static final int ptrRefreshableViewBackground = 2130772518;
        /**  下拉刷新头部背景
	 */
        public static final int ptrHeaderBackground = 2130772519;
        /**头部字体的颜色
	 */
        public static final int ptrHeaderTextColor = 2130772520;
        /** 头部副标题的字体颜色
	 */
        public static final int ptrHeaderSubTextColor = 2130772521;
        public static final int ptrMode = 2130772522;
        public static final int ptrShowIndicator = 2130772523;
        /** 头部图标
	 */
        public static final int ptrDrawable = 2130772524;
        /** 头部开始方向的图标
	 */
        public static final int ptrDrawableStart = 2130772525;
        /** 头部结束方向的图标
	 */
        public static final int ptrDrawableEnd = 2130772526;
        public static final int ptrOverScroll = 2130772527;
        /** 头部标题的外观
	 */
        public static final int ptrHeaderTextAppearance = 2130772528;
        /** 头部子标题的外观
	 */
        public static final int ptrSubHeaderTextAppearance = 2130772529;
        /** 内部刷新的动画样式
	 */
        public static final int ptrAnimationStyle = 2130772530;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130772531;
        public static final int ptrListViewExtrasEnabled = 2130772532;
        public static final int ptrRotateDrawableWhilePulling = 2130772533;
        /** 适配器的背景
	 */
        public static final int ptrAdapterViewBackground = 2130772534;
        /** 头部顶部在垂直模式下的图标
	 */
        public static final int ptrDrawableTop = 2130772535;
        /** 头部底部在垂直模式下的图标
	 */
        public static final int ptrDrawableBottom = 2130772536;
        public static final int behindOffset = 2130772597;
        public static final int behindScrollScale = 2130772599;
        public static final int behindWidth = 2130772598;
        public static final int circleColor = 2130772293;
        public static final int fadeDegree = 2130772605;
        public static final int fadeEnabled = 2130772604;
        public static final int mode = 2130772594;
        public static final int radius = 2130772193;
        public static final int ringColor = 2130772294;
        public static final int selectorDrawable = 2130772607;
        public static final int selectorEnabled = 2130772606;
        public static final int shadowDrawable = 2130772602;
        public static final int shadowWidth = 2130772603;
        public static final int strokeWidth = 2130772292;
        public static final int touchModeAbove = 2130772600;
        public static final int touchModeBehind = 2130772601;
        public static final int viewAbove = 2130772595;
        public static final int viewBehind = 2130772596;
    }
    public static final class layout {
        public static final int pull_to_refresh_header_horizontal=2130903256;
        public static final int pull_to_refresh_header_vertical=2130903257;
    }
    public static final class anim {
        public static final int slide_in_from_bottom=2130968613;
        public static final int slide_in_from_top=2130968614;
        public static final int slide_out_to_bottom=2130968615;
        public static final int slide_out_to_top=2130968616;
    }
    public static final class dimen {
        public static final int header_footer_top_bottom_padding=2131296499;
        public static final int header_footer_left_right_padding=2131296498;
        public static final int indicator_internal_padding=2131296508;
        public static final int indicator_right_padding=2131296509;
        public static final int indicator_corner_radius=2131296507;
        public static final int layer_padding=2131296518;
        public static final int corner_radius=2131296474;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837910;
        public static final int rect_progress = 2130838275;
        public static final int rect_pressed = 2130838274;
        public static final int rect_normal = 2130838273;
        public static final int rect_error = 2130838272;
        public static final int rect_complete = 2130838271;
        public static final int default_ptr_rotate=2130837800;
        public static final int default_ptr_flip=2130837799;
        public static final int indicator_bg_bottom=2130838058;
        public static final int indicator_bg_top=2130838059;
        public static final int indicator_arrow=2130838056;
        public static final int two_line_bg=2130838348;
    }
    public static final class id {
        public static final int scrollview = 2131755058;
        public static final int webview = 2131755071;
        public static final int selected_view = 2131755061;
        public static final int gridview = 2131755043;
        public static final int pull_to_refresh_image=2131756054;
        public static final int pull_to_refresh_progress=2131756055;
        public static final int pull_to_refresh_sub_text=2131756057;
        public static final int pull_to_refresh_text=2131756056;
        public static final int fl_inner=2131756053;
        public static final int both=2131755170;
        public static final int disabled=2131755076;
        public static final int flip=2131755176;
        public static final int manualOnly=2131755171;
        public static final int margin=2131755197;
        public static final int pullDownFromTop=2131755172;
        public static final int pullFromEnd=2131755173;
        public static final int pullFromStart=2131755174;
        public static final int pullUpFromBottom=2131755175;
        public static final int rotate=2131755177;
        public static final int fullscreen=2131755196;
        public static final int left=2131755117;
        public static final int right=2131755118;
    }
    public static final class string {
        public static final int app_name = 2131362741;
        public static final int pull_to_refresh_pull_label=2131362354;
        public static final int pull_to_refresh_refreshing_label=2131362355;
        public static final int pull_to_refresh_release_label=2131362356;
        public static final int pull_to_refresh_from_bottom_pull_label=2131362749;
        public static final int pull_to_refresh_from_bottom_refreshing_label=2131362750;
        public static final int pull_to_refresh_from_bottom_release_label=2131362751;
    }
    public static final class style {
        /** Application theme.
        */
        public static final int AppTheme = 2131493047;
        public static final int AppBaseTheme = 2131492876;
    }
    public static final class color {
        public static final int blue_normal = 2131623976;
        public static final int blue_pressed = 2131623977;
        public static final int green_complete = 2131624108;
        public static final int purple_progress = 2131624193;
        public static final int red_error = 2131624206;
        public static final int holo_blue_bright = 2131624124;
        public static final int holo_green_light = 2131624125;
        public static final int holo_orange_light = 2131624126;
        public static final int holo_red_light = 2131624127;
    }
    public static final class styleable {
        public static final int CompletedView[] = {
            2130772193, 2130772292, 2130772293, 2130772294
        };
        public static final int CompletedView_radius = 0;

        public static final int CompletedView_strokeWidth = 1;
        public static final int CompletedView_circleColor = 2;
        public static final int CompletedView_ringColor = 3;
        public static final int WheelView[] = {
            2130772702, 2130772703
        };
        public static final int WheelView_centerTextColor = 0;
        public static final int WheelView_otherTextColor = 1;
        public static final int SlidingMenu[] = {
            2130772594, 2130772595, 2130772596, 2130772597,
            2130772598, 2130772599, 2130772600, 2130772601,
            2130772602, 2130772603, 2130772604, 2130772605,
            2130772606, 2130772607
        };
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int PullToRefresh[] = {
            2130772518, 2130772519, 2130772520, 2130772521,
            2130772522, 2130772523, 2130772524, 2130772525,
            2130772526, 2130772527, 2130772528, 2130772529,
            2130772530, 2130772531, 2130772532, 2130772533,
            2130772534, 2130772535, 2130772536
        };
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int ProcessButton[] = {
            2130772488, 2130772489, 2130772490, 2130772491,
            2130772492, 2130772493
        };
        public static final int ProcessButton_pb_textProgress = 0;
        public static final int ProcessButton_pb_textComplete = 1;
        public static final int ProcessButton_pb_textError = 2;
        public static final int ProcessButton_pb_progressDrawable = 3;
        public static final int ProcessButton_pb_completeDrawable = 4;
        public static final int ProcessButton_pb_errorDrawable = 5;
        public static final int ProgressWheel2[] = {
            2130772504, 2130772505, 2130772506, 2130772507,
            2130772508, 2130772509, 2130772510, 2130772511,
            2130772512, 2130772513, 2130772514, 2130772515,
            2130772516, 2130772517
        };
        public static final int ProgressWheel2_pw_text = 0;
        public static final int ProgressWheel2_pw_textColor = 1;
        public static final int ProgressWheel2_pw_textSize = 2;
        public static final int ProgressWheel2_pw_barColor = 3;
        public static final int ProgressWheel2_pw_rimColor = 4;
        public static final int ProgressWheel2_pw_rimWidth = 5;
        public static final int ProgressWheel2_pw_spinSpeed = 6;
        public static final int ProgressWheel2_pw_delayMillis = 7;
        public static final int ProgressWheel2_pw_circleColor = 8;
        public static final int ProgressWheel2_pw_radius = 9;
        public static final int ProgressWheel2_pw_barWidth = 10;
        public static final int ProgressWheel2_pw_barLength = 11;
        public static final int ProgressWheel2_pw_contourColor = 12;
        public static final int ProgressWheel2_pw_contourSize = 13;
    }
}
