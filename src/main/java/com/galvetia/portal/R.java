package com.galvetia.portal;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int colorAccent = 0x7f05002b;
        public static final int colorPrimary = 0x7f05002c;
        public static final int colorPrimaryDark = 0x7f05002d;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher_background = 0x7f07011e;
        public static final int ic_launcher_foreground = 0x7f07011f;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0f0022;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 0x7f120001;
    }
}
