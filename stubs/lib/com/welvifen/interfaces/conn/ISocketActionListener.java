package com.welvifen.interfaces.conn;

import com.welvifen.entity.OriginReadData;
import com.welvifen.entity.SocketAddress;

/** Stand-in for the unpublished-here WelviFen socket library: connection events, on the main thread. */
public interface ISocketActionListener {

    void onSocketConnSuccess(SocketAddress socketAddress);
    void onSocketConnFail(SocketAddress socketAddress, Boolean isNeedReconnect);
    void onSocketDisconnect(SocketAddress socketAddress, Boolean isNeedReconnect);
    void onSocketResponse(SocketAddress socketAddress, OriginReadData originReadData);
}
