/*
 * Frames IM socket packets behind a 4-byte integer length header. Reading accepts lengths from 0
 * to 4096 in the caller's byte order. Packing always writes a big-endian header of 4096, followed
 * by the body zero-filled to 4096 bytes.
 */
package com.qm.marry.module.function.socket;

import com.easysocket.interfaces.io.IMessageProtocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Desction:
 * <p>
 * 即时通讯消息长度定义
 */

public class QMMessageProtocol implements IMessageProtocol {

    //最大长度4k, 包头为4个字节,为Int
    private final int MAX_BODY_LEMGTH = 4 * 1024;

    //根据包头说明body的长度
    @Override
    public int getBodyLength(byte[] header, ByteOrder byteOrder) {

        // A null or short header yields 0, meaning no body, instead of throwing.
        if (null == header
                || header.length < getHeaderLength()) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(header);
        buffer.order(byteOrder);

        int length = buffer.getInt();
        // Negative or oversized lengths are also reported as 0.
        if (length < 0 || length > MAX_BODY_LEMGTH) {
            return 0;
        }
        return length;
    }

    //body长度固定为4K
    @Override
    public byte[] pack(byte[] body) {
        ByteBuffer buf = ByteBuffer.allocate(getHeaderLength() + MAX_BODY_LEMGTH);
        buf.order(ByteOrder.BIG_ENDIAN);

        buf.putInt(MAX_BODY_LEMGTH);
        // A body longer than 4096 bytes makes put throw BufferOverflowException.
        buf.put(body);

        return buf.array();
    }

    //包头长度为4个字节
    @Override
    public int getHeaderLength() {
        return 4;
    }
}
