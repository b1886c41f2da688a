package com.zalvono.sylibx.switchaccount;

/**
 * The data-binding mapper of this package: like the login screens', its screens bind their views
 * by hand, so it maps no layout.
 */
public class DataBinderMapperImpl extends com.zalvono.sylibx.login.ui.DataBinderMapperImpl {
}
