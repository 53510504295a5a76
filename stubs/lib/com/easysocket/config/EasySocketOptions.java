package com.easysocket.config;

import com.easysocket.entity.SocketAddress;

/** Stand-in for the unpublished-here EasySocket socket library: only the members this app calls. */
public class EasySocketOptions {

    private final SocketAddress socketAddress;
    private final int maxWriteBytes;

    private EasySocketOptions(Builder builder) {
        socketAddress = builder.socketAddress;
        maxWriteBytes = builder.maxWriteBytes;
    }

    public SocketAddress getSocketAddress() {
        return socketAddress;
    }

    /** Largest single write to the socket; a longer frame goes out in several writes. */
    public int getMaxWriteBytes() {
        return maxWriteBytes;
    }

    public static class Builder {
        private SocketAddress socketAddress;
        private int maxWriteBytes = 4 * 1024;

        public Builder setSocketAddress(SocketAddress socketAddress) {
            this.socketAddress = socketAddress;
            return this;
        }

        public Builder setMaxWriteBytes(int maxWriteBytes) {
            this.maxWriteBytes = maxWriteBytes;
            return this;
        }

        public EasySocketOptions build() {
            return new EasySocketOptions(this);
        }
    }
}
