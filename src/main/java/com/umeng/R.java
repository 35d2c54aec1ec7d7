package com.umeng;

public final class R {
    private R() {}

    public static final class style {
        public static final int Theme_UMDefault = 2131820931;
        public static final int umeng_socialize_popup_dialog = 2131821178;

        private style() {}
    }

    public static final class string {
        public static final int app_name = 2131755304;
        public static final int umeng_socialize_sharetodouban = 2131758526;
        public static final int umeng_socialize_sharetolinkin = 2131758527;
        public static final int umeng_socialize_sharetorenren = 2131758528;
        public static final int umeng_socialize_sharetosina = 2131758529;
        public static final int umeng_socialize_sharetotencent = 2131758530;
        public static final int umeng_socialize_sharetotwitter = 2131758531;

        private string() {}
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2131494833;
        public static final int umeng_socialize_oauth_dialog = 2131494846;
        public static final int umeng_socialize_share = 2131494847;

        private layout() {}
    }

    public static final class id {
        public static final int progress_bar_parent = 2131297382;
        public static final int root = 2131297432;
        public static final int socialize_image_view = 2131297541;
        public static final int socialize_text_view = 2131297542;
        public static final int umeng_back = 2131297854;
        public static final int umeng_del = 2131297855;
        public static final int umeng_image_edge = 2131297856;
        public static final int umeng_share_btn = 2131297857;
        public static final int umeng_share_icon = 2131297858;
        public static final int umeng_socialize_follow = 2131297859;
        public static final int umeng_socialize_follow_check = 2131297860;
        public static final int umeng_socialize_share_bottom_area = 2131297861;
        public static final int umeng_socialize_share_edittext = 2131297862;
        public static final int umeng_socialize_share_titlebar = 2131297863;
        public static final int umeng_socialize_share_word_num = 2131297864;
        public static final int umeng_socialize_titlebar = 2131297865;
        public static final int umeng_title = 2131297866;
        public static final int umeng_web_title = 2131297867;
        public static final int webView = 2131297914;

        private id() {}
    }

    public static final class drawable {
        public static final int umeng_socialize_back_icon = 2131234502;
        public static final int umeng_socialize_btn_bg = 2131234503;
        public static final int umeng_socialize_copy = 2131234504;
        public static final int umeng_socialize_copyurl = 2131234505;
        public static final int umeng_socialize_delete = 2131234506;
        public static final int umeng_socialize_edit_bg = 2131234507;
        public static final int umeng_socialize_menu_default = 2131234509;
        public static final int umeng_socialize_more = 2131234510;
        public static final int umeng_socialize_share_music = 2131234513;
        public static final int umeng_socialize_share_video = 2131234514;
        public static final int umeng_socialize_share_web = 2131234515;

        private drawable() {}
    }
}
