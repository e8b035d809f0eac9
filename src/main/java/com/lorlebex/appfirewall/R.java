package com.lorlebex.appfirewall;

public final class R {
    public static final class anim {
        public static final int rotate0=0x7f040000;
        public static final int rotate120=0x7f040001;
        public static final int rotate150=0x7f040002;
        public static final int rotate30=0x7f040003;
        public static final int rotate60=0x7f040004;
        public static final int rotate90=0x7f040005;
        public static final int slide_up=0x7f040006;
        public static final int zoom_enter=0x7f040007;
    }
    public static final class array {
        public static final int packages_exclude=0x7f070000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int actionbar_tab_background=0x7f080005;
        public static final int actionbar_text=0x7f080004;
        public static final int clear=0x7f080000;
        public static final int list_selected_bg=0x7f080001;
        public static final int title_background=0x7f080003;
        public static final int transparent=0x7f080002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int addiction1=0x7f020000;
        public static final int addiction2=0x7f020001;
        public static final int addiction3=0x7f020002;
        public static final int addiction_bar720x138=0x7f020003;
        public static final int addiction_index_background=0x7f020004;
        public static final int addiction_temperature270x31=0x7f020005;
        public static final int addiction_temperature310x38=0x7f020006;
        public static final int adult=0x7f020007;
        public static final int adult150x90=0x7f020008;
        public static final int adult160x100=0x7f020009;
        public static final int all150x90=0x7f02000a;
        public static final int all160x100=0x7f02000b;
        public static final int android=0x7f02000c;
        public static final int book=0x7f02000d;
        public static final int books=0x7f02000e;
        public static final int business=0x7f02000f;
        public static final int button1_down_320x170=0x7f020010;
        public static final int button1_downleft=0x7f020011;
        public static final int button1_downright=0x7f020012;
        public static final int button1_select=0x7f020013;
        public static final int button1_up_320x170=0x7f020014;
        public static final int button1_upleft=0x7f020015;
        public static final int button1_upright=0x7f020016;
        public static final int button2_down_320x170=0x7f020017;
        public static final int button2_select=0x7f020018;
        public static final int button2_up_320x170=0x7f020019;
        public static final int button360x220=0x7f02001a;
        public static final int button3_select=0x7f02001b;
        public static final int button4_select=0x7f02001c;
        public static final int button_down320x220=0x7f02001d;
        public static final int button_downleft=0x7f02001e;
        public static final int button_downright=0x7f02001f;
        public static final int button_upleft=0x7f020020;
        public static final int button_upright=0x7f020021;
        public static final int category=0x7f020022;
        public static final int checkbox_switch=0x7f020023;
        public static final int circle_button=0x7f020024;
        public static final int circle_button_press=0x7f020025;
        public static final int circle_button_select=0x7f020026;
        public static final int comics=0x7f020027;
        public static final int common_bg=0x7f020028;
        public static final int common_bg_press=0x7f020029;
        public static final int common_btn_select=0x7f02002a;
        public static final int custom=0x7f02002b;
        public static final int education=0x7f02002c;
        public static final int entertainment=0x7f02002d;
        public static final int finance=0x7f02002e;
        public static final int firewal_bg720x12802=0x7f02002f;
        public static final int firewal_bg720x1280l=0x7f020030;
        public static final int firewall_bar500x293=0x7f020031;
        public static final int firewall_bar530x265=0x7f020032;
        public static final int firewall_blue=0x7f020033;
        public static final int firewall_blue256x141=0x7f020034;
        public static final int firewall_blue265x133=0x7f020035;
        public static final int firewall_darkorange=0x7f020036;
        public static final int firewall_darkorange265x133=0x7f020037;
        public static final int firewall_darkred=0x7f020038;
        public static final int firewall_darkred265x133=0x7f020039;
        public static final int firewall_orange=0x7f02003a;
        public static final int firewall_orange265x133=0x7f02003b;
        public static final int firewall_red=0x7f02003c;
        public static final int firewall_red265x133=0x7f02003d;
        public static final int firewall_yellow=0x7f02003e;
        public static final int firewall_yellow265x133=0x7f02003f;
        public static final int game=0x7f020040;
        public static final int game150x90=0x7f020041;
        public static final int game160x100=0x7f020042;
        public static final int health=0x7f020043;
        public static final int ic_action_add_to_queue=0x7f020044;
        public static final int ic_action_not_secure=0x7f020045;
        public static final int ic_action_search=0x7f020046;
        public static final int ic_action_secure=0x7f020047;
        public static final int ic_launcher=0x7f020048;
        public static final int ic_launcher64=0x7f020049;
        public static final int libraries=0x7f02004a;
        public static final int lifestyle=0x7f02004b;
        public static final int locus_round_click=0x7f02004c;
        public static final int locus_round_original=0x7f02004d;
        public static final int media=0x7f02004e;
        public static final int medical=0x7f02004f;
        public static final int misc=0x7f020050;
        public static final int music=0x7f020051;
        public static final int news=0x7f020052;
        public static final int numbercover530x180=0x7f020053;
        public static final int others=0x7f020054;
        public static final int password_circle=0x7f020055;
        public static final int password_circle_gray=0x7f020056;
        public static final int personalization=0x7f020057;
        public static final int photography=0x7f020058;
        public static final int pie_icon50x50=0x7f020059;
        public static final int pop_down=0x7f02005a;
        public static final int pop_up=0x7f02005b;
        public static final int pop_up720x245=0x7f02005c;
        public static final int productivity=0x7f02005d;
        public static final int scale500x43=0x7f02005e;
        public static final int shape_hours=0x7f02005f;
        public static final int shape_hours_press=0x7f020060;
        public static final int shape_hours_select=0x7f020061;
        public static final int shape_index=0x7f020062;
        public static final int shopping=0x7f020063;
        public static final int social=0x7f020064;
        public static final int social150x90=0x7f020065;
        public static final int social160x100=0x7f020066;
        public static final int sports=0x7f020067;
        public static final int tools=0x7f020068;
        public static final int transportation=0x7f020069;
        public static final int travel=0x7f02006a;
        public static final int weather=0x7f02006b;
    }
    public static final class id {
        public static final int action_category=0x7f0d005a;
        public static final int action_chart=0x7f0d005b;
        public static final int action_search=0x7f0d0059;
        public static final int addictionIndexLayout=0x7f0d002c;
        public static final int addictionText=0x7f0d002e;
        public static final int answerLayout=0x7f0d0038;
        public static final int answertv=0x7f0d0039;
        public static final int appLockListView=0x7f0d000b;
        public static final int appTitle=0x7f0d002a;
        public static final int app_category_tv=0x7f0d0050;
        public static final int app_check_cb=0x7f0d0051;
        public static final int app_consumetime_tv=0x7f0d0058;
        public static final int app_icon_iv=0x7f0d004d;
        public static final int app_name_tv=0x7f0d004e;
        public static final int app_position_tv=0x7f0d0056;
        public static final int app_starttime_tv=0x7f0d0057;
        public static final int app_update_tv=0x7f0d004f;
        public static final int appiconImage=0x7f0d0013;
        public static final int appnameText=0x7f0d0014;
        public static final int autoblockBtn=0x7f0d000e;
        public static final int backgroundLayout=0x7f0d0008;
        public static final int bglayout=0x7f0d0000;
        public static final int blockInfoText=0x7f0d000a;
        public static final int blockallBtn=0x7f0d000d;
        public static final int bottomLayout=0x7f0d000c;
        public static final int bottomlayout=0x7f0d0026;
        public static final int categoryBtn1=0x7f0d0031;
        public static final int categoryBtn2=0x7f0d0032;
        public static final int categoryBtn3=0x7f0d0033;
        public static final int categoryBtn4=0x7f0d0034;
        public static final int categoryListView=0x7f0d000f;
        public static final int category_counts_tv=0x7f0d0054;
        public static final int category_icon_im=0x7f0d0052;
        public static final int category_name_tv=0x7f0d0053;
        public static final int chartLayout=0x7f0d002b;
        public static final int chart_view1=0x7f0d0003;
        public static final int chart_view2=0x7f0d0004;
        public static final int deletePasswordBtn=0x7f0d0029;
        public static final int descriptionText=0x7f0d0011;
        public static final int feverStatusDetailText=0x7f0d004c;
        public static final int feverStatusText=0x7f0d004b;
        public static final int forgetPasswordBtn=0x7f0d0027;
        public static final int id_answerTxt=0x7f0d003a;
        public static final int id_passwordDesc=0x7f0d003d;
        public static final int id_passwordTxt=0x7f0d003e;
        public static final int id_questionText=0x7f0d0037;
        public static final int indexImage=0x7f0d002d;
        public static final int labelLayout=0x7f0d0009;
        public static final int lockedAppText=0x7f0d0030;
        public static final int lv_app_activity=0x7f0d0001;
        public static final int nextBtn=0x7f0d003c;
        public static final int nextbtnlaytou=0x7f0d0049;
        public static final int nextlayout=0x7f0d003b;
        public static final int number0Btn=0x7f0d0025;
        public static final int number1Btn=0x7f0d001b;
        public static final int number2Btn=0x7f0d001c;
        public static final int number3Btn=0x7f0d001d;
        public static final int number4Btn=0x7f0d001e;
        public static final int number5Btn=0x7f0d001f;
        public static final int number6Btn=0x7f0d0020;
        public static final int number7Btn=0x7f0d0021;
        public static final int number8Btn=0x7f0d0022;
        public static final int number9Btn=0x7f0d0023;
        public static final int numberpoundBtn=0x7f0d0024;
        public static final int numberslayout=0x7f0d001a;
        public static final int passwordImg1=0x7f0d0016;
        public static final int passwordImg2=0x7f0d0017;
        public static final int passwordImg3=0x7f0d0018;
        public static final int passwordImg4=0x7f0d0019;
        public static final int passwordlayout=0x7f0d0015;
        public static final int patternText0=0x7f0d0040;
        public static final int patternText1=0x7f0d0041;
        public static final int patternText2=0x7f0d0042;
        public static final int patternText3=0x7f0d0043;
        public static final int patternText4=0x7f0d0044;
        public static final int patternText5=0x7f0d0045;
        public static final int patternText6=0x7f0d0046;
        public static final int patternText7=0x7f0d0047;
        public static final int patternText8=0x7f0d0048;
        public static final int patternlayout=0x7f0d003f;
        public static final int policyCheckBox=0x7f0d0055;
        public static final int questionLayout=0x7f0d0035;
        public static final int questiontv=0x7f0d0036;
        public static final int resetPasswordBtn=0x7f0d0028;
        public static final int secondlayout=0x7f0d0012;
        public static final int splitlayout=0x7f0d0002;
        public static final int tagline=0x7f0d004a;
        public static final int thisweekBtn=0x7f0d0007;
        public static final int todayBtn=0x7f0d0005;
        public static final int toplayout=0x7f0d0010;
        public static final int totalAppText=0x7f0d002f;
        public static final int yesterdayBtn=0x7f0d0006;
    }
    public static final class layout {
        public static final int activity_app_activity=0x7f030000;
        public static final int activity_applist=0x7f030001;
        public static final int activity_categorylist=0x7f030002;
        public static final int activity_lock=0x7f030003;
        public static final int activity_main=0x7f030004;
        public static final int activity_questionanswer_fetch=0x7f030005;
        public static final int activity_questionanswer_setup=0x7f030006;
        public static final int feverpop=0x7f030007;
        public static final int fragment_a=0x7f030008;
        public static final int fragment_b=0x7f030009;
        public static final int item_applist=0x7f03000a;
        public static final int item_categorylist=0x7f03000b;
        public static final int list_item_app_activity=0x7f03000c;
        public static final int searchable=0x7f03000d;
    }
    public static final class menu {
        public static final int application=0x7f0c0000;
        public static final int category=0x7f0c0001;
        public static final int main=0x7f0c0002;
    }
    public static final class raw {
        public static final int click=0x7f060000;
        public static final int lock=0x7f060001;
        public static final int number=0x7f060002;
        public static final int unlock=0x7f060003;
        public static final int unlock_app=0x7f060004;
        public static final int wrong=0x7f060005;
    }
    public static final class string {
        public static final int EULA=0x7f0a000a;
        public static final int action_category=0x7f0a0003;
        public static final int action_search=0x7f0a0004;
        public static final int action_settings=0x7f0a0001;
        public static final int app_category=0x7f0a0002;
        public static final int app_name=0x7f0a0000;
        public static final int application=0x7f0a0006;
        public static final int category=0x7f0a0005;
        public static final int degree=0x7f0a0008;
        public static final int eula_accept=0x7f0a000b;
        public static final int eula_decline=0x7f0a000c;
        public static final int fever_description=0x7f0a0009;
        public static final int search_hint=0x7f0a0007;
    }
    public static final class style {
        public static final int ActionBar=0x7f0b0003;
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
        public static final int TitleTextStyle=0x7f0b0004;
        public static final int WindowTitleBackground=0x7f0b0002;
    }
    public static final class xml {
        public static final int searchable=0x7f050000;
    }
}
