package jp.rendalio.mephotowidget2;

public final class R {
    public static final class xml {
        public static final int appwidgetanalogclock=0x7f050000;
        public static final int appwidgetanalogclock4x2=0x7f050001;
        public static final int appwidgetanalogclock6x4=0x7f050002;
        public static final int configpanel=0x7f050003;
        public static final int dimens=0x7f050004;
    }
    public static final class style {
        public static final int MyConfigTheme=0x7f090000;
        public static final int MyLightTheme=0x7f090001;
    }
    public static final class string {
        public static final int alermapli_text=0x7f070023;
        public static final int app_name=0x7f070024;
        public static final int configpanel_action_cancel=0x7f070000;
        public static final int configpanel_action_select=0x7f070001;
        public static final int configpanel_action_summary=0x7f070002;
        public static final int configpanel_action_text=0x7f070003;
        public static final int configpanel_buttonCANCEL=0x7f070004;
        public static final int configpanel_buttonOK=0x7f070005;
        public static final int configpanel_effect_time_summary=0x7f070006;
        public static final int configpanel_effect_time_title=0x7f070007;
        public static final int configpanel_effect_type_title=0x7f070008;
        public static final int configpanel_frame=0x7f070009;
        public static final int configpanel_guide=0x7f07000a;
        public static final int configpanel_h24=0x7f07000b;
        public static final int configpanel_h24_12=0x7f07000c;
        public static final int configpanel_h24_24=0x7f07000d;
        public static final int configpanel_image_dataplace=0x7f07000e;
        public static final int configpanel_image_dataplace_external=0x7f07000f;
        public static final int configpanel_image_sdcard=0x7f070010;
        public static final int configpanel_image_summary=0x7f070011;
        public static final int configpanel_image_text=0x7f070012;
        public static final int configpanel_image_title=0x7f070013;
        public static final int configpanel_name=0x7f070014;
        public static final int configpanel_other=0x7f070015;
        public static final int configpanel_rate=0x7f070016;
        public static final int configpanel_title=0x7f070017;
        public static final int configpanel_title_action=0x7f070018;
        public static final int configpanel_title_date=0x7f070019;
        public static final int configpanel_title_dateformat=0x7f07001a;
        public static final int configpanel_title_effect=0x7f07001b;
        public static final int configpanel_title_frame=0x7f07001c;
        public static final int configpanel_title_image=0x7f07001d;
        public static final int guide_text1=0x7f07001e;
        public static final int guide_text2=0x7f07001f;
        public static final int guide_text3=0x7f070020;
        public static final int guide_text4=0x7f070021;
        public static final int guide_text5=0x7f070022;
        public static final int hello_world=0x7f070025;
        public static final int menu_settings=0x7f070026;
        public static final int msg_noconnection=0x7f070027;
        public static final int msg_nosdcard=0x7f070028;
        public static final int msg_setup=0x7f070029;
        public static final int title_activity_app_widget=0x7f07002a;
        public static final int title_activity_app_widget_service=0x7f07002b;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int appwidget_analogclock001=0x7f030001;
        public static final int appwidget_analogclock01=0x7f030002;
        public static final int appwidget_analogclock02=0x7f030003;
        public static final int appwidget_digitalclock01=0x7f030004;
        public static final int dialog_selectapli=0x7f030005;
        public static final int effectinterval_dialog=0x7f030006;
        public static final int layout_image0fadein=0x7f030007;
        public static final int layout_image0fadein_t=0x7f030008;
        public static final int layout_image0fadeout=0x7f030009;
        public static final int layout_image0fadeout_t=0x7f03000a;
        public static final int layout_image0nonein=0x7f03000b;
        public static final int layout_image0nonein_t=0x7f03000c;
        public static final int layout_image0noneout=0x7f03000d;
        public static final int layout_image0noneout_t=0x7f03000e;
        public static final int layout_image1fadein=0x7f03000f;
        public static final int layout_image1fadein_t=0x7f030010;
        public static final int layout_image1fadeout=0x7f030011;
        public static final int layout_image1fadeout_t=0x7f030012;
        public static final int layout_image1nonein=0x7f030013;
        public static final int layout_image1nonein_t=0x7f030014;
        public static final int layout_image1noneout=0x7f030015;
        public static final int layout_image1noneout_t=0x7f030016;
        public static final int layout_image2fadein=0x7f030017;
        public static final int layout_image2fadeout=0x7f030018;
        public static final int layout_image2nonein=0x7f030019;
        public static final int layout_image2noneout=0x7f03001a;
        public static final int main=0x7f03001b;
        public static final int marketview_list=0x7f03001c;
        public static final int setalarmapli=0x7f03001d;
        public static final int setalarmapli_list=0x7f03001e;
        public static final int widgetconfig=0x7f03001f;
    }
    public static final class integer {
        public static final int Time_lines=0x7f0b0000;
        public static final int min=0x7f0b0001;
        public static final int minsec_length=0x7f0b0002;
        public static final int sec=0x7f0b0003;
    }
    public static final class id {
        public static final int ImageView00=0x7f0d0014;
        public static final int ImageView01=0x7f0d0015;
        public static final int ImageView10=0x7f0d001a;
        public static final int ImageView11=0x7f0d001c;
        public static final int ImageView110=0x7f0d002f;
        public static final int ImageView111=0x7f0d002e;
        public static final int ImageView20=0x7f0d001f;
        public static final int ImageView21=0x7f0d0021;
        public static final int alarmapli_checkBox1=0x7f0d0035;
        public static final int alarmapli_text=0x7f0d0034;
        public static final int appList1=0x7f0d0027;
        public static final int applist_image=0x7f0d0036;
        public static final int applist_text=0x7f0d0037;
        public static final int applist_waitbar=0x7f0d0026;
        public static final int customDialog=0x7f0d0025;
        public static final int digitalClock_back=0x7f0d0024;
        public static final int effecttime_dialog_root=0x7f0d0028;
        public static final int effecttime_dialog_root0=0x7f0d002b;
        public static final int frame0=0x7f0d0022;
        public static final int frame0image=0x7f0d0023;
        public static final int frameLayout01=0x7f0d0012;
        public static final int frameLayout02=0x7f0d0018;
        public static final int frameLayout03=0x7f0d001d;
        public static final int guide1=0x7f0d0003;
        public static final int guide2=0x7f0d0006;
        public static final int guide3=0x7f0d0009;
        public static final int guide4=0x7f0d000c;
        public static final int guide5=0x7f0d000f;
        public static final int guide_text1=0x7f0d0002;
        public static final int guide_text2=0x7f0d0005;
        public static final int guide_text3=0x7f0d0008;
        public static final int guide_text4=0x7f0d000b;
        public static final int guide_text5=0x7f0d000e;
        public static final int layoutImage00=0x7f0d0013;
        public static final int layoutImage01=0x7f0d0016;
        public static final int layoutImage10=0x7f0d0019;
        public static final int layoutImage11=0x7f0d001b;
        public static final int layoutImage20=0x7f0d001e;
        public static final int layoutImage21=0x7f0d0020;
        public static final int list_text1=0x7f0d0032;
        public static final int list_text2=0x7f0d0033;
        public static final int loadStartButton=0x7f0d0030;
        public static final int mainphotoarea=0x7f0d0010;
        public static final int marketview0=0x7f0d003a;
        public static final int menu_settings=0x7f0d003e;
        public static final int minPicker=0x7f0d002c;
        public static final int minText=0x7f0d0029;
        public static final int photoarea1=0x7f0d0011;
        public static final int photoarea2=0x7f0d0017;
        public static final int progress_bar=0x7f0d003c;
        public static final int progress_bar_wrapper=0x7f0d003b;
        public static final int scrollView1=0x7f0d0000;
        public static final int secPicker=0x7f0d002d;
        public static final int secText=0x7f0d002a;
        public static final int textView1=0x7f0d0001;
        public static final int textView1a=0x7f0d0004;
        public static final int textView1b=0x7f0d0007;
        public static final int textView1c=0x7f0d000a;
        public static final int textView1d=0x7f0d000d;
        public static final int title_text=0x7f0d0039;
        public static final int webView1=0x7f0d0031;
        public static final int widget_icon=0x7f0d0038;
        public static final int webViewRoot=0x7f0d003d;
    }
    public static final class drawable {
        public static final int dscf2068=0x7f020000;
        public static final int dummy_1=0x7f020001;
        public static final int dummy_2=0x7f020002;
        public static final int dummy_3=0x7f020003;
        public static final int empty=0x7f020004;
        public static final int frame_set_01_1=0x7f020005;
        public static final int frame_set_01_1_0=0x7f020006;
        public static final int frame_set_01_1_1=0x7f020007;
        public static final int frame_set_01_1_2=0x7f020008;
        public static final int frame_set_01_2=0x7f020009;
        public static final int frame_set_01_2_0=0x7f02000a;
        public static final int frame_set_01_2_1=0x7f02000b;
        public static final int frame_set_01_2_2=0x7f02000c;
        public static final int frame_set_01_3=0x7f02000d;
        public static final int frame_set_01_3_0=0x7f02000e;
        public static final int frame_set_01_3_1=0x7f02000f;
        public static final int frame_set_01_3_2=0x7f020010;
        public static final int frame_set_02_1=0x7f020011;
        public static final int frame_set_02_1_0=0x7f020012;
        public static final int frame_set_02_1_1=0x7f020013;
        public static final int frame_set_02_1_2=0x7f020014;
        public static final int frame_set_02_2_0=0x7f020015;
        public static final int frame_set_02_2_1=0x7f020016;
        public static final int frame_set_02_2_2=0x7f020017;
        public static final int frame_set_02_3_0=0x7f020018;
        public static final int frame_set_02_3_1=0x7f020019;
        public static final int frame_set_02_3_2=0x7f02001a;
        public static final int frame_set_03_1=0x7f02001b;
        public static final int frame_set_03_1_0=0x7f02001c;
        public static final int frame_set_03_1_1=0x7f02001d;
        public static final int frame_set_03_1_2=0x7f02001e;
        public static final int frame_set_03_2_0=0x7f02001f;
        public static final int frame_set_03_2_1=0x7f020020;
        public static final int frame_set_03_2_2=0x7f020021;
        public static final int frame_set_03_3_0=0x7f020022;
        public static final int frame_set_03_3_1=0x7f020023;
        public static final int frame_set_03_3_2=0x7f020024;
        public static final int guide_01_selectwidget=0x7f020025;
        public static final int guide_02_selectframe=0x7f020026;
        public static final int guide_03_tapwidget=0x7f020027;
        public static final int guide_04_selectfolder=0x7f020028;
        public static final int guide_05_backtohome=0x7f020029;
        public static final int ic_action_search=0x7f02002a;
        public static final int ic_launcher=0x7f02002b;
        public static final int none=0x7f02002c;
        public static final int preview=0x7f02002d;
        public static final int preview1=0x7f02002e;
        public static final int testimage=0x7f02002f;
        public static final int widget_clock=0x7f020030;
    }
    public static final class dimen {
        public static final int widget_margin=0x7f080000;
        public static final int widget_padding=0x7f080001;
    }
    public static final class color {
        public static final int guide_text_col=0x7f0a0000;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int effect_type=0x7f060000;
        public static final int effect_type_values=0x7f060001;
        public static final int image_dataplace=0x7f060002;
        public static final int image_dataplace_values=0x7f060003;
        public static final int list_datetype=0x7f060004;
        public static final int list_datetypeValue=0x7f060005;
    }
    public static final class anim {
        public static final int anime_fadein0=0x7f040000;
        public static final int anime_fadein1=0x7f040001;
        public static final int anime_fadein2=0x7f040002;
        public static final int anime_fadeout0=0x7f040003;
        public static final int anime_fadeout1=0x7f040004;
        public static final int anime_fadeout2=0x7f040005;
        public static final int anime_nonein0=0x7f040006;
        public static final int anime_nonein1=0x7f040007;
        public static final int anime_nonein2=0x7f040008;
        public static final int anime_noneout0=0x7f040009;
        public static final int anime_noneout1=0x7f04000a;
        public static final int anime_noneout2=0x7f04000b;
        public static final int layoutanime_fadein0=0x7f04000c;
        public static final int layoutanime_fadein1=0x7f04000d;
        public static final int layoutanime_fadein2=0x7f04000e;
        public static final int layoutanime_fadeout0=0x7f04000f;
        public static final int layoutanime_fadeout1=0x7f040010;
        public static final int layoutanime_fadeout2=0x7f040011;
        public static final int layoutanime_nonein0=0x7f040012;
        public static final int layoutanime_nonein1=0x7f040013;
        public static final int layoutanime_nonein2=0x7f040014;
        public static final int layoutanime_noneout0=0x7f040015;
        public static final int layoutanime_noneout1=0x7f040016;
        public static final int layoutanime_noneout2=0x7f040017;
    }
}
