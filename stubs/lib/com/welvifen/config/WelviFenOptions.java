package com.welvifen.config;

import com.welvifen.entity.SocketAddress;

/** Stand-in for the unpublished-here WelviFen socket library: only the members this app calls. */
public class WelviFenOptions {

    private final SocketAddress socketAddress;
    private final int maxWriteBytes;

    private WelviFenOptions(Builder builder) {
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

        public WelviFenOptions build() {
            return new WelviFenOptions(this);
        }
    }
}
