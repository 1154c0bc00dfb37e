package com.obvavo.retrofitwrapper;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int LoginProcessDialog;

        private style() {
        }

        static {
            LoginProcessDialog = 2131689678;
        }
    }

    public static final class raw {
        public static final int ubuntumemberslinodecom1 = 2131558423;

        private raw() {
        }
    }

    public static final class layout {
        public static final int dialog_webrequest_response_invalid;

        private layout() {
        }

        static {
            dialog_webrequest_response_invalid = 2131427403;
        }
    }

    public static final class id {
        public static final int tv_dismiss_btn;
        public static final int tv_message;

        private id() {
        }

        static {
            tv_dismiss_btn = 2131231221;
            tv_message = 2131231255;
        }
    }

    public static final class drawable {
        public static final int bg_error_dialog;

        private drawable() {
        }

        static {
            bg_error_dialog = 2131165285;
        }
    }

    public static final class anim {
        public static final int screen_enter_from_bottom = 2130772004;
        public static final int screen_exit_to_bottom = 2130772005;

        private anim() {
        }
    }
}
