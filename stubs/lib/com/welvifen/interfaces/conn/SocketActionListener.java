package com.welvifen.interfaces.conn;

import com.welvifen.entity.OriginReadData;
import com.welvifen.entity.SocketAddress;

/** Stand-in for the unpublished-here WelviFen socket library: a listener that ignores every event. */
public abstract class SocketActionListener implements ISocketActionListener {

    @Override
    public void onSocketConnSuccess(SocketAddress socketAddress) {
    }

    @Override
    public void onSocketConnFail(SocketAddress socketAddress, Boolean isNeedReconnect) {
    }

    @Override
    public void onSocketDisconnect(SocketAddress socketAddress, Boolean isNeedReconnect) {
    }

    @Override
    public void onSocketResponse(SocketAddress socketAddress, OriginReadData originReadData) {
    }
}
