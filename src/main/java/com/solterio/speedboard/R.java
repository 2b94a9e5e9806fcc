package com.solterio.speedboard;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int pstsIndicatorColor=0x7f010000;
        public static final int pstsUnderlineColor=0x7f010001;
        public static final int pstsDividerColor=0x7f010002;
        public static final int pstsIndicatorHeight=0x7f010003;
        public static final int pstsUnderlineHeight=0x7f010004;
        public static final int pstsDividerPadding=0x7f010005;
        public static final int pstsTabPaddingLeftRight=0x7f010006;
        public static final int pstsScrollOffset=0x7f010007;
        public static final int pstsTabBackground=0x7f010008;
        public static final int pstsShouldExpand=0x7f010009;
        public static final int pstsTextAllCaps=0x7f01000a;
    }
    public static final class color {
        public static final int background_tab_pressed=0x7f040001;
        public static final int main_color=0x7f040002;
        public static final int main_color_2=0x7f040003;
        public static final int theme_main=0x7f040000;
    }
    public static final class dimen {
        /** Default screen margins, per the Android Design guidelines.
         */
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int background_tab=0x7f020000;
        public static final int bigtexture=0x7f020001;
        public static final int champion=0x7f020002;
        public static final int championna=0x7f020003;
        public static final int error=0x7f020004;
        public static final int fast=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int icon_signal=0x7f020007;
        public static final int maxspeed=0x7f020008;
        public static final int minspeed=0x7f020009;
        public static final int shareweibo=0x7f02000a;
        public static final int slow=0x7f02000b;
        public static final int splash=0x7f02000c;
        public static final int starttest=0x7f02000d;
        public static final int testing=0x7f02000e;
        public static final int unknown=0x7f02000f;
        public static final int veryfast=0x7f020010;
        public static final int veryslow=0x7f020011;
        public static final int weibo=0x7f020012;
    }
    public static final class id {
        public static final int btnRedo=0x7f08000f;
        public static final int btnShare=0x7f08000e;
        public static final int imageView1=0x7f080000;
        public static final int imageViewCp1=0x7f080008;
        public static final int imageViewCp2=0x7f080009;
        public static final int imageViewCp3=0x7f08000a;
        public static final int imageViewCp4=0x7f08000b;
        public static final int imageViewCp5=0x7f08000c;
        public static final int imageViewStatus=0x7f080010;
        public static final int listViewSites=0x7f080006;
        public static final int pager=0x7f080005;
        public static final int sectionResult=0x7f080007;
        public static final int tabs=0x7f080004;
        public static final int textSiteName=0x7f080011;
        public static final int textStatus=0x7f080012;
        public static final int textView1=0x7f080001;
        public static final int textView2=0x7f080003;
        public static final int textViewSpeed=0x7f08000d;
        public static final int txtNetworkType=0x7f080002;
    }
    public static final class layout {
        public static final int activity_speed_test=0x7f030000;
        public static final int fragment_speed_test=0x7f030001;
        public static final int item_target_site=0x7f030002;
        public static final int splash=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int app_version=0x7f060001;
        public static final int btncaption_retest=0x7f060003;
        public static final int btncaption_share=0x7f060004;
        public static final int testresult_sec1=0x7f060005;
        public static final int testresult_sec2=0x7f060006;
        public static final int testresult_sec3=0x7f060007;
        public static final int testresult_sec4=0x7f060008;
        public static final int title_line1_fix=0x7f060009;
        public static final int title_line2_fix=0x7f06000a;
        public static final int unknown=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class styleable {
        /** Attributes that can be used with a PagerSlidingTabStrip.
         */
        public static final int[] PagerSlidingTabStrip = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a
        };
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
    };
}
