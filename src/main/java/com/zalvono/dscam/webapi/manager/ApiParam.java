package com.zalvono.dscam.webapi.manager;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;

/**
 * Request parameters as key-value pairs; managers cast to a concrete subclass for each behavior.
 * Kotlin subclasses override getPairs(); Kotlin callers read it as the property pairs.
 */
public abstract class ApiParam {
    public abstract ArrayList<Pair<String, String>> getPairs();

    /** Adds key with the value JSON-encoded, or nothing when the value is null. */
    protected <T> void appendParam(ArrayList<Pair<String, String>> pairs, T value, String key) {
        appendParam(pairs, value, key, it -> it);
    }

    /** Adds key with the transformed value JSON-encoded, or nothing when the value is null. */
    protected <T> void appendParam(ArrayList<Pair<String, String>> pairs, T value, String key,
            Function1<T, Object> transform) {
        if (value != null) {
            pairs.add(SVSNetworkUtilsKt.SVSApiParam(key, transform.invoke(value)));
        }
    }

    /** Adds to this param's own pairs. */
    protected <T> void appendParam(T value, String key) {
        appendParam(getPairs(), value, key);
    }

    protected <T> void appendParam(T value, String key, Function1<T, Object> transform) {
        appendParam(getPairs(), value, key, transform);
    }
}
