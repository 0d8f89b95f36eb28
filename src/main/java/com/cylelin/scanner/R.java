package com.cylelin.scanner;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int accent = 0x7f050019;
        public static int bg = 0x7f050022;
        public static int black = 0x7f050023;
        public static int border = 0x7f050024;
        public static int border_soft = 0x7f050025;
        public static int card = 0x7f050030;
        public static int err = 0x7f05006a;
        public static int err_dark = 0x7f05006b;
        public static int fg = 0x7f05006e;
        public static int muted = 0x7f050301;
        public static int ok = 0x7f050304;
        public static int ok_dark = 0x7f050305;
        public static int top_bar = 0x7f05031c;
        public static int warn = 0x7f05031d;
        public static int white = 0x7f05031e;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_card = 0x7f070079;
        public static int bg_promo = 0x7f07007a;
        public static int scan_frame = 0x7f0700f8;
    }

    public static final class id {
        private id() {}

        public static int advancedChevron = 0x7f08004a;
        public static int advancedHeader = 0x7f08004b;
        public static int advancedPanel = 0x7f08004c;
        public static int arhivaChevron = 0x7f080057;
        public static int arhivaHeader = 0x7f080058;
        public static int arhivaList = 0x7f080059;
        public static int arhivaPanel = 0x7f08005a;
        public static int arhivaSearch = 0x7f08005b;
        public static int brandText = 0x7f08006f;
        public static int btnLogin = 0x7f080070;
        public static int btnLogout = 0x7f080071;
        public static int btnObradi = 0x7f080072;
        public static int btnObradiOcr = 0x7f080073;
        public static int btnPaste = 0x7f080074;
        public static int btnPhoto = 0x7f080075;
        public static int btnScan = 0x7f080076;
        public static int btnStop = 0x7f080077;
        public static int btnTogglePass = 0x7f080078;
        public static int inApi = 0x7f0800fd;
        public static int inBuyerPib = 0x7f0800fe;
        public static int inIznos = 0x7f0800ff;
        public static int inPass = 0x7f080100;
        public static int inPib = 0x7f080101;
        public static int inSellerPib = 0x7f080102;
        public static int inUrl = 0x7f080103;
        public static int inUser = 0x7f080104;
        public static int log = 0x7f08011a;
        public static int loginMsg = 0x7f08011b;
        public static int metaDate = 0x7f080137;
        public static int metaTitle = 0x7f080138;
        public static int ocrChevron = 0x7f08016c;
        public static int ocrForm = 0x7f08016d;
        public static int ocrHeader = 0x7f08016e;
        public static int ocrPanel = 0x7f08016f;
        public static int ocrStatus = 0x7f080170;
        public static int previewView = 0x7f080196;
        public static int promoLink = 0x7f080199;
        public static int reader = 0x7f08019c;
        public static int result = 0x7f08019f;
        public static int skipChevron = 0x7f0801c5;
        public static int skipHeader = 0x7f0801c7;
        public static int skipList = 0x7f0801c8;
        public static int status = 0x7f0801e2;
        public static int thumb = 0x7f080206;
        public static int viewLogin = 0x7f080221;
        public static int viewMain = 0x7f080222;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0b001c;
        public static int item_arhiva = 0x7f0b002f;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
    }

    public static final class string {
        private string() {}

        public static int advanced = 0x7f0f001b;
        public static int amount = 0x7f0f001c;
        public static int api_base = 0x7f0f001e;
        public static int app_name = 0x7f0f001f;
        public static int archive_hint = 0x7f0f0021;
        public static int archive_search = 0x7f0f0022;
        public static int archive_title = 0x7f0f0023;
        public static int brand_left = 0x7f0f002a;
        public static int brand_right = 0x7f0f002b;
        public static int buyer_pib = 0x7f0f002c;
        public static int buyer_pib_must_9 = 0x7f0f002d;
        public static int camera_permission = 0x7f0f0035;
        public static int done = 0x7f0f004c;
        public static int loading = 0x7f0f0055;
        public static int logged_in = 0x7f0f0056;
        public static int login = 0x7f0f0057;
        public static int login_hint = 0x7f0f0058;
        public static int login_title = 0x7f0f0059;
        public static int logout = 0x7f0f005a;
        public static int no_archive = 0x7f0f00bf;
        public static int no_hits = 0x7f0f00c0;
        public static int no_skip = 0x7f0f00c1;
        public static int not_fiscal = 0x7f0f00c2;
        public static int ocr_hint = 0x7f0f00c3;
        public static int ocr_photo = 0x7f0f00c4;
        public static int ocr_title = 0x7f0f00c5;
        public static int or_paste_url = 0x7f0f00c6;
        public static int password = 0x7f0f00c7;
        public static int paste_clipboard = 0x7f0f00c9;
        public static int pib = 0x7f0f00ce;
        public static int pib_hint = 0x7f0f00cf;
        public static int pib_must_9 = 0x7f0f00d0;
        public static int process = 0x7f0f00d1;
        public static int process_ocr = 0x7f0f00d2;
        public static int processing = 0x7f0f00d3;
        public static int promo_body = 0x7f0f00d4;
        public static int promo_line = 0x7f0f00d5;
        public static int promo_link = 0x7f0f00d6;
        public static int promo_title = 0x7f0f00d7;
        public static int scan_fiscal = 0x7f0f00d8;
        public static int scan_hint_overlay = 0x7f0f00d9;
        public static int seller_pib = 0x7f0f00de;
        public static int skip_title = 0x7f0f00e1;
        public static int stop_scan = 0x7f0f00e3;
        public static int url_hint = 0x7f0f00e4;
        public static int user_hint = 0x7f0f00e5;
        public static int user_optional = 0x7f0f00e6;
    }

    public static final class style {
        private style() {}

        public static int Digi_Button_Ghost = 0x7f100122;
        public static int Digi_Button_Primary = 0x7f100123;
        public static int Digi_Input = 0x7f100124;
        public static int Theme_DigiQRFI = 0x7f10022a;
    }
}
