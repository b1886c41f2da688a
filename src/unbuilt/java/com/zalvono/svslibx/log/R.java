package com.zalvono.svslibx.log;

public final class R {
    private R() {
    }

    public static final class string {
        public static int bad_hostname = 2132017273;
        public static int common_connecting = 2132017390;
        public static int confirm_lostchange = 2132017418;
        public static int conn_status_configuring = 2132017421;
        public static int conn_status_deleting = 2132017422;
        public static int conn_status_disabling = 2132017423;
        public static int conn_status_failed = 2132017424;
        public static int conn_status_migrating = 2132017425;
        public static int conn_status_others = 2132017426;
        public static int conn_status_stopping = 2132017427;
        public static int conn_status_unrecognized = 2132017428;
        public static int download_hint_before_logout = 2132017500;
        public static int empty_host_check = 2132017519;
        public static int empty_ip_check = 2132017520;
        public static int empty_port_check = 2132017521;
        public static int enter_password_to_continue = 2132017535;
        public static int error_conn_failed = 2132017574;
        public static int error_ip_format = 2132017599;
        public static int firmware_updating = 2132017715;
        public static int got_it = 2132017756;
        public static int input_range_between_tip = 2132017808;
        public static int leave_page = 2132017833;
        public static int load_capability = 2132017880;
        public static int privacy_statement = 2132018235;
        public static int share_analytics = 2132018346;
        public static int share_analytics_desc = 2132018347;
        public static int status_deleted = 2132018395;
        public static int status_disabled = 2132018396;
        public static int status_disconnected = 2132018397;
        public static int status_err_auth = 2132018398;
        public static int status_err_resolution = 2132018399;
        public static int status_inactivated = 2132018407;
        public static int status_normal = 2132018410;
        public static int status_setting = 2132018414;
        public static int status_stopping = 2132018415;
        public static int status_unauthorized = 2132018416;
        public static int status_unknown = 2132018417;
        public static int str_camera_not_support_codec = 2132018453;
        public static int str_confirm_logout = 2132018472;
        public static int str_next = 2132018621;
        public static int str_osd_no_recordings = 2132018652;
        public static int str_search = 2132018688;
        public static int str_support = 2132018743;
        public static int today = 2132018851;
        public static int yesterday = 2132018929;

        private string() {
        }
    }

    public static final class xml {
        public static int log_provider_paths = 2132214617;

        private xml() {
        }
    }
}
