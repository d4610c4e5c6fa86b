package com.rendanix.ai;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0d001e;
    }

    public static final class color {
        private color() {}
        public static int swarm_bg = 0x7f05005d;
        public static int ic_launcher_background = 0x7f050040;
    }

    public static final class style {
        private style() {}
        public static int Theme_SwarmAI = 0x7f0e010e;
    }

    public static final class drawable {
        private drawable() {}
        public static int swarm_mark = 0x7f070081;
        public static int swarm_mark_ui = 0x7f070082;
        public static int swarm_wordmark = 0x7f070083;
        public static int swarm_launcher = 0x7f070080;
        public static int ic_launcher_foreground = 0x7f070072;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
    }
}
