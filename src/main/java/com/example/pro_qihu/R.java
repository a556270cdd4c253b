package com.example.pro_qihu;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837589;
    }

    public static final class id {
        public static final int buy = 2131361794;
        public static final int container = 2131361792;
        public static final int exit = 2131361795;
        public static final int login = 2131361793;
        public static final int start = 2131361796;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
    }
}
