package com.zalvono.svslibx.log

/**
 * A category of the app's file log; its toString() is the name written in front of each message
 * (an enum's constant name).
 */
interface SLogCategory
