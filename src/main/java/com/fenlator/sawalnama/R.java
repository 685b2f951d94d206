package com.fenlator.sawalnama;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static final int app_name = 2131099648;
        public static final int asset_statements = 2131099649;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_main = 2130968576;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 2131034112;
    }
    public static final class color {
        private color() {}
        public static final int colorAccent = 2131230720;
        public static final int colorPrimary = 2131230721;
        public static final int colorPrimaryDark = 2131230722;
        public static final int sn_bg = 2131230723;
        public static final int sn_card = 2131230724;
        public static final int sn_green = 2131230725;
        public static final int sn_green_bg = 2131230726;
        public static final int sn_ink = 2131230727;
        public static final int sn_line = 2131230728;
        public static final int sn_muted = 2131230729;
        public static final int sn_red = 2131230730;
        public static final int sn_red_bg = 2131230731;
        public static final int sn_teal_dark = 2131230732;
    }
    public static final class drawable {
        private drawable() {}
        public static final int bg_bar_share = 2130837504;
        public static final int bg_btn_outline = 2130837505;
        public static final int bg_btn_primary = 2130837506;
        public static final int bg_btn_teal = 2130837507;
        public static final int bg_card = 2130837508;
        public static final int bg_card_teal = 2130837509;
        public static final int bg_chip = 2130837510;
        public static final int bg_input = 2130837511;
        public static final int bg_option = 2130837512;
        public static final int bg_option_correct = 2130837513;
        public static final int bg_option_wrong = 2130837514;
        public static final int splash_art = 2130837515;
    }
    public static final class id {
        private id() {}
        public static final int appbar = 2130903040;
        public static final int bar_icon = 2130903041;
        public static final int bar_share = 2130903042;
        public static final int bar_timer = 2130903043;
        public static final int bar_title = 2130903044;
        public static final int bottomnav = 2130903045;
        public static final int btn_back = 2130903046;
        public static final int content = 2130903047;
        public static final int nav_practice = 2130903048;
        public static final int nav_practice_icon = 2130903049;
        public static final int nav_practice_label = 2130903050;
        public static final int nav_students = 2130903051;
        public static final int nav_students_icon = 2130903052;
        public static final int nav_students_label = 2130903053;
        public static final int nav_test = 2130903054;
        public static final int nav_test_icon = 2130903055;
        public static final int nav_test_label = 2130903056;
    }
    public static final class style {
        private style() {}
        public static final int Theme_SawalNama = 2131165184;
        public static final int Theme_SawalNama_Splash = 2131165185;
    }
}
