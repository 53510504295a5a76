package com.easysocket.entity;

/** Stand-in for the unpublished-here EasySocket socket library: only the members this app calls. */
public class SocketAddress {

    private final String ip;
    private final int port;

    public SocketAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
