package com.easysocket.entity;

import java.nio.charset.StandardCharsets;

/** Stand-in for the unpublished-here EasySocket socket library: the body of one frame read. */
public class OriginReadData {

    private final byte[] bodyData;

    public OriginReadData(byte[] bodyData) {
        this.bodyData = bodyData;
    }

    /** The body as UTF-8 text. */
    public String getBodyString() {
        return new String(bodyData, StandardCharsets.UTF_8);
    }
}
