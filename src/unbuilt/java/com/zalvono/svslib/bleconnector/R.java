package com.zalvono.svslib.bleconnector;

public final class R {
    private R() {
    }
}
