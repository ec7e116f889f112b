package com.zk.xg.guopan;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int zk_screenbg = 2131034143;

        private drawable() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2131427328;

        private xml() {
        }
    }
}
