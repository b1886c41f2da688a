package com.zalvono.sylib.libfindhost.core.data.model;

/**
 * One network interface handed to the native find-host search: its name, MAC address and IPv4
 * address (dotted text). The search sends its discovery packets through it.
 */
public class FHostNetIF {
    public String name;
    public byte[] mac;
    public String ip;
}
