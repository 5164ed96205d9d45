package com.teldatix.zm.chat;

import com.teldatix.zm.util.Constants;

import java.net.Socket;

/**
 * Accepts the conference connections over TLS and hands each socket to a CSConfSocketHandler
 * thread.
 */
public class ChatConfServer extends ChatServer {

    @Override
    protected int getPort() {
        return Constants.CHAT_CONF_SERVER_PORT;
    }

    @Override
    protected Runnable getHandler(Socket socket) {
        return new CSConfSocketHandler(socket);
    }
}
