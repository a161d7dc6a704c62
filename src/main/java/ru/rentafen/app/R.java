package ru.rentafen.app;

public final class R {

    private R() {}

    public static final class color {
        public static int accent_cyan = 0x7f050019;

        public static int accent_indigo = 0x7f05001a;

        public static int cosmic_bg = 0x7f05002d;

        public static int cosmic_card_bg = 0x7f05002e;

        public static int cosmic_card_border = 0x7f05002f;

        public static int text_primary = 0x7f05005c;

        public static int text_secondary = 0x7f05005d;

        private color() {}
    }

    public static final class drawable {
        public static int robot_avatar = 0x7f07006a;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;

        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0d001c;

        private string() {}
    }

    public static final class style {
        public static int Theme_RentaFen = 0x7f0e010d;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f100000;

        public static int data_extraction_rules = 0x7f100001;

        private xml() {}
    }
}
