package com.zalvono.sylib.syapi.sns;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that is the push service provider's number in the pair request (PushUtil: 2 for
 * Xiaomi, 3 for Xinge).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ServiceProvider {
}
