package com.easysocket.interfaces.io;

import java.nio.ByteOrder;

/** Stand-in for the unpublished-here EasySocket socket library: a frame format (header + body). */
public interface IMessageProtocol {

    int getHeaderLength();
    int getBodyLength(byte[] header, ByteOrder byteOrder);
    byte[] pack(byte[] body);
}
