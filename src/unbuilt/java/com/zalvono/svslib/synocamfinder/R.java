package com.zalvono.svslib.synocamfinder;

public final class R {

    private R() {}
}
