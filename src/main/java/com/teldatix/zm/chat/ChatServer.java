/*
 * Runs as a thread that binds a TLS server socket on getPort, then loops forever, starting one new
 * thread per accepted connection with the Runnable from getHandler. ChatConfServer overrides both
 * hooks to reuse the loop. An IOException from binding or accepting is logged and ends the loop.
 */
package com.teldatix.zm.chat;

import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.NetUtil;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Accepts the one-to-one chats over TLS and hands each socket to a CSSocketHandler thread.
 */
public class ChatServer implements Runnable {

    public void run() {
        try {
            SSLServerSocket serverSocket = (SSLServerSocket) SSLServerSocketFactory.getDefault().createServerSocket(getPort());
            serverSocket.setEnabledCipherSuites(NetUtil.CHAT_CIPHER_SUITES);
            while (true) {
                Socket socket = serverSocket.accept();
                new Thread(getHandler(socket)).start();
            }
        } catch (IOException ex) {
            Constants.log.error("Error in Chat Server : ", ex);
        }
    }

    protected int getPort() {
        return Constants.CHAT_SERVER_PORT;
    }

    protected Runnable getHandler(Socket socket) {
        return new CSSocketHandler(socket);
    }
}
