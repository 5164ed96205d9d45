/*
 * Accepts one connection at a time on a plain socket and handles it on the accepting thread, so a
 * second sender waits until the current file is written. receive reads the header that FileClient
 * writes and copies exactly the announced number of bytes to disk. Each socket is closed in the
 * finally block, whether receive succeeds or throws.
 */
package com.teldatix.zm.ft;

import com.teldatix.zm.util.Constants;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Receives the files that FileClient sends and stores each one, under the name that was sent, in
 * the download folder (the working directory when none is set).
 */
public class FileServer implements Runnable {

    public void run() {
        try {
            ServerSocket serverSocket = new ServerSocket(Constants.FILE_SERVER_PORT);
            while (true) {
                Socket socket = serverSocket.accept();
                try {
                    receive(socket);
                } catch (IOException ex) {
                    Constants.log.error("Error in File Server : ", ex);
                } finally {
                    socket.close();
                }
            }
        } catch (IOException ex) {
            Constants.log.error("Error in File Server : ", ex);
        }
    }

    private void receive(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String name = in.readUTF();
        long length = in.readLong();
        String dir = Constants.DOWNLOAD_FILE_DIR;
        File file = new File(dir == null || dir.equals("") ? "." : dir, name);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            while (length > 0) {
                // Never asks for more than the bytes still owed, and the int cast stays in range
                // because min is at most 8192; e.g. length 10000 reads up to 8192, then up to the
                // remaining 1808.
                int count = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                // A stream that ends before length reaches 0 fails here, and the finally block
                // still closes the partly written file.
                if (count < 0) {
                    throw new IOException("File " + name + " ended early");
                }
                out.write(buffer, 0, count);
                length -= count;
            }
        } finally {
            out.close();
        }
        Constants.log.info("Received " + file.getAbsolutePath() + " from " + socket.getInetAddress().getHostAddress());
    }
}
