package com.welvifen.interfaces.io;

import java.nio.ByteOrder;

/** Stand-in for the unpublished-here WelviFen socket library: a frame format (header + body). */
public interface IMessageProtocol {

    int getHeaderLength();
    int getBodyLength(byte[] header, ByteOrder byteOrder);
    byte[] pack(byte[] body);
}
