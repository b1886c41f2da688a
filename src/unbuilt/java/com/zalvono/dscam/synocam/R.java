package com.zalvono.dscam.synocam;

public final class R {
    private R() {
        // Hide constructor for utility class
    }

    public static final class drawable{
        public static int icon_cam_list_empty = com.zalvono.dscam.R.drawable.icon_cam_list_empty;
        public static int img_bc500 = com.zalvono.dscam.R.drawable.img_bc500;
        public static int img_synocam_bc800z = com.zalvono.dscam.R.drawable.img_synocam_bc800z;
        public static int img_synocam_cc400w = com.zalvono.dscam.R.drawable.img_synocam_cc400w;
        public static int img_synocam_fc600 = com.zalvono.dscam.R.drawable.img_synocam_fc600;
        public static int img_tc500 = com.zalvono.dscam.R.drawable.img_tc500;

        private drawable() {
        }
    }
}
