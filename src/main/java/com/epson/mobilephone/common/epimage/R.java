package com.epson.mobilephone.common.epimage;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131886905;

        private string() {
        }
    }
}
