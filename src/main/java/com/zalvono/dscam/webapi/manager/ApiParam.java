package com.zalvono.dscam.webapi.manager;

import java.util.ArrayList;

import kotlin.Pair;

/**
 * Request parameters as key-value pairs; managers cast to a concrete subclass for each behavior.
 * Kotlin subclasses override getPairs(); Kotlin callers read it as the property pairs.
 */
public abstract class ApiParam {
    public abstract ArrayList<Pair<String, String>> getPairs();
}
