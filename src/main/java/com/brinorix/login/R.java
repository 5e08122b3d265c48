package com.brinorix.login;

public final class R {
    public static final class string {
        public static final int app_name = 2131362741;
    }

    public static final class drawable {
        public static final int retry_btn_default = 2130838281;
        public static final int retry_btn_press = 2130838282;
        public static final int retry_btn_selector = 2130838283;
        public static final int weibosdk_common_shadow_top = 2130838380;
        public static final int weibosdk_empty_failed = 2130838381;
    }
}
