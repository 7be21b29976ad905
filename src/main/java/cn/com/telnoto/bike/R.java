package cn.com.telnoto.bike;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int api_tab_item_bg=0x7f020000;
        public static final int bike2=0x7f020001;
        public static final int bike3=0x7f020002;
        public static final int bike4=0x7f020003;
        public static final int home_btn_bg_d=0x7f020004;
        public static final int home_btn_bg_n=0x7f020005;
        public static final int home_btn_bg_s=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int icon_home=0x7f020009;
        public static final int icon_meassage=0x7f02000a;
        public static final int icon_selfinfo=0x7f02000b;
        public static final int icon_square=0x7f02000c;
        public static final int iconmarka=0x7f02000d;
        public static final int maintab_toolbar_bg=0x7f02000e;
        public static final int pop=0x7f02000f;
        public static final int tab_divider=0x7f020010;
        public static final int title_settings=0x7f020011;
        public static final int titlebar_bg_nor=0x7f020012;
        public static final int toolbar_refresh_icon=0x7f020013;
        public static final int toolbar_saysomething_icon=0x7f020014;
    }
    public static final class id {
        public static final int TextView01=0x7f060022;
        public static final int TextView02=0x7f060023;
        public static final int TextView03=0x7f060020;
        public static final int TextView04=0x7f060021;
        public static final int bmapView=0x7f06000a;
        public static final int city=0x7f060007;
        public static final int editTextMsg=0x7f060024;
        public static final int example_center=0x7f060004;
        public static final int example_left=0x7f060002;
        public static final int example_right=0x7f060003;
        public static final int exitBtnBusLineSearch=0x7f060006;
        public static final int exitBtnMain=0x7f06001d;
        public static final int image=0x7f06001c;
        public static final int imageView1=0x7f060012;
        public static final int linearLayout1=0x7f060005;
        public static final int linearLayout2=0x7f06001f;
        public static final int queryBtnMain=0x7f06001a;
        public static final int sateBtn=0x7f06001b;
        public static final int search=0x7f060009;
        public static final int searchkey=0x7f060008;
        public static final int suggestBtn=0x7f06001e;
        public static final int suggest_ed_contack=0x7f060025;
        public static final int tab_item_tv=0x7f060001;
        public static final int tab_top=0x7f060000;
        public static final int tableLayout1=0x7f06000b;
        public static final int tableRow0=0x7f06000c;
        public static final int tableRow00=0x7f06000f;
        public static final int tableRow0x=0x7f060013;
        public static final int tableRow1=0x7f06000e;
        public static final int tableRow2=0x7f060011;
        public static final int tableRow3=0x7f060015;
        public static final int tableRow4=0x7f060017;
        public static final int textView01=0x7f060010;
        public static final int textView1=0x7f06000d;
        public static final int textView1x=0x7f060014;
        public static final int textView3=0x7f060016;
        public static final int textView4=0x7f060018;
        public static final int tvMain=0x7f060019;
    }
    public static final class layout {
        public static final int api_tab_host=0x7f030000;
        public static final int api_tab_item=0x7f030001;
        public static final int api_tab_top=0x7f030002;
        public static final int buslinesearch=0x7f030003;
        public static final int help=0x7f030004;
        public static final int main=0x7f030005;
        public static final int popview=0x7f030006;
        public static final int suggest=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int hintMsgSuggest=0x7f040004;
        public static final int str_id_bus=0x7f040003;
        public static final int str_id_start=0x7f040002;
    }
    public static final class style {
        public static final int TextView=0x7f050002;
        public static final int TextView_Middle=0x7f050006;
        public static final int TextView_Middle_Black=0x7f050008;
        public static final int TextView_Middle_White=0x7f050007;
        public static final int TextView_Small=0x7f050003;
        public static final int TextView_Small_Black=0x7f050005;
        public static final int TextView_Small_White=0x7f050004;
        public static final int Theme=0x7f050000;
        public static final int Theme_Tabhost=0x7f050001;
    }
}
