package cn.torlanex.autoupdate;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static int notificationImage=0x7f060000;
        public static int notificationPercent=0x7f060002;
        public static int notificationProgress=0x7f060003;
        public static int notificationTitle=0x7f060001;
    }
    public static final class layout {
        public static int notification_item=0x7f030000;
    }
    public static final class string {
        public static int app_name=0x7f040000;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f050000;
        public static int AppTheme=0x7f050001;
    }
}
