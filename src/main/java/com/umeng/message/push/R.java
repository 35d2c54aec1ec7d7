package com.umeng.message.push;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131755304;

        private string() {}
    }

    public static final class layout {
        public static final int umeng_floataction_layout = 2131494845;
        public static final int upush_bar_image_notification = 2131494850;
        public static final int upush_notification_banner = 2131494852;

        private layout() {}
    }

    public static final class id {
        public static final int notification_bar_image = 2131297328;
        public static final int u_push_notification_banner_image = 2131297845;
        public static final int u_push_notification_content = 2131297846;
        public static final int u_push_notification_icon = 2131297847;
        public static final int u_push_notification_title = 2131297848;
        public static final int u_push_notification_top = 2131297849;
        public static final int umeng_ad_close = 2131297850;
        public static final int umeng_ad_floataction_layout = 2131297851;
        public static final int umeng_ad_img = 2131297852;
        public static final int umeng_ad_mark = 2131297853;

        private id() {}
    }

    public static final class drawable {
        public static final int umeng_union_close = 2131234518;
        public static final int umeng_union_close2 = 2131234519;
        public static final int umeng_union_floating_admark = 2131234520;
        public static final int umeng_union_floating_close = 2131234521;
        public static final int umeng_union_mark = 2131234522;
        public static final int umeng_union_mark2 = 2131234523;

        private drawable() {}
    }
}
