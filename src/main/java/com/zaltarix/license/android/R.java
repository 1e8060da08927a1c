package com.zaltarix.license.android;

public final class R {
    public static final class color {
        public static final int error_text=0x7f0a003f;
        public static final int register_text=0x7f0a003d;
        public static final int register_view=0x7f0a003e;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f0c00b4;
        public static final int et_license_key=0x7f0c00b9;
        public static final int register_button=0x7f0c00ba;
        public static final int scrollView2=0x7f0c00b5;
        public static final int tv_device_info=0x7f0c00b7;
        public static final int tv_error=0x7f0c00b8;
        public static final int tv_register=0x7f0c00b6;
    }
    public static final class layout {
        public static final int register=0x7f03002a;
    }
    public static final class string {
        public static final int button_register=0x7f070021;
        public static final int device_id_hash=0x7f070022;
        public static final int device_info=0x7f070023;
        public static final int license_id=0x7f07002f;
        public static final int msg_clipboard=0x7f070035;
        public static final int msg_connecting=0x7f070034;
        public static final int msg_error_auth=0x7f070028;
        public static final int msg_error_capacity=0x7f070029;
        public static final int msg_error_connect=0x7f070027;
        public static final int msg_error_key=0x7f07002a;
        public static final int msg_error_key_length=0x7f070031;
        public static final int msg_error_register=0x7f070020;
        public static final int msg_error_server=0x7f07002b;
        public static final int msg_error_time=0x7f07002c;
        public static final int msg_license_expired=0x7f070024;
        public static final int msg_license_new=0x7f070025;
        public static final int msg_license_old=0x7f070026;
        public static final int msg_receiving=0x7f070033;
        public static final int msg_register_caller=0x7f070030;
        public static final int msg_register_product=0x7f07001f;
        public static final int msg_sending=0x7f070032;
        public static final int msg_title_device_info=0x7f07002e;
        public static final int title_register=0x7f07002d;
    }
}
