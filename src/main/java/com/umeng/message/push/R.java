package com.umeng.message.push;

public final class R {

    public static final class color {
        public static final int upush_notification_content_color = 2130968704;
        public static final int upush_notification_title_color = 2130968705;

        private color() {
        }
    }

    public static final class drawable {
        public static final int umeng_p_btn_blue = 2131099774;
        public static final int umeng_p_fb_close = 2131099775;
        public static final int umeng_p_fb_mark = 2131099776;
        public static final int umeng_p_fi_close = 2131099777;
        public static final int umeng_p_fi_mark = 2131099778;
        public static final int umeng_p_interstitial_mark = 2131099779;
        public static final int umeng_p_sound_off = 2131099780;
        public static final int umeng_p_sound_on = 2131099781;

        private drawable() {
        }
    }

    public static final class id {
        public static final int um_interstitial_bottom = 2131165474;
        public static final int um_interstitial_btn_detail = 2131165475;
        public static final int um_interstitial_content = 2131165476;
        public static final int um_interstitial_frame = 2131165477;
        public static final int um_interstitial_iv_close = 2131165478;
        public static final int um_interstitial_iv_logo = 2131165479;
        public static final int um_interstitial_mark = 2131165480;
        public static final int um_interstitial_tv_content = 2131165481;
        public static final int um_interstitial_tv_title = 2131165482;
        public static final int umeng_fi_close = 2131165483;
        public static final int umeng_fi_img = 2131165484;
        public static final int umeng_fi_mark = 2131165485;
        public static final int upush_notification_app_name = 2131165488;
        public static final int upush_notification_banner = 2131165489;
        public static final int upush_notification_content = 2131165490;
        public static final int upush_notification_content_layout = 2131165491;
        public static final int upush_notification_date = 2131165492;
        public static final int upush_notification_large_iv = 2131165493;
        public static final int upush_notification_shade_iv = 2131165494;
        public static final int upush_notification_small_icon = 2131165495;
        public static final int upush_notification_title = 2131165496;
        public static final int upush_notification_top_layout = 2131165497;

        private id() {
        }
    }

    public static final class layout {
        public static final int umeng_p_fi_layout = 2131296323;
        public static final int umeng_p_interstitial_btm_layout = 2131296324;
        public static final int umeng_p_interstitial_layout = 2131296325;
        public static final int upush_notification_banner_layout = 2131296326;
        public static final int upush_notification_shade_layout = 2131296327;

        private layout() {
        }
    }

    public static final class string {
        public static final int umeng_p_btn_detail = 2131492919;

        private string() {
        }
    }

    private R() {
    }
}
