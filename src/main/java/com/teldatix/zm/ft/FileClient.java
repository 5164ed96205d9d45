/*
 * Opens a plain socket and writes the name with writeUTF, the length as an 8-byte long, then the
 * raw contents, in the order FileServer.receive reads them. Try-with-resources closes the socket,
 * and an IOException is only logged.
 */
package com.teldatix.zm.ft;

import com.teldatix.zm.util.Constants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Sends one file to the FileServer of the peer at ip: its name, its length, then its bytes.
 */
public class FileClient implements Runnable {

    private String ip;
    private File file;

    public FileClient(String ip, File file) {
        this.ip = ip;
        this.file = file;
    }

    public void run() {
        try (Socket socket = new Socket(ip, Constants.FILE_CLIENT_PORT)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF(file.getName());
            // The receiver copies exactly this many bytes and stops.
            out.writeLong(file.length());
            Files.copy(file.toPath(), out);
            out.flush();
            Constants.log.info("Sent " + file.getAbsolutePath() + " to " + ip);
        } catch (IOException ex) {
            Constants.log.error("Error in File Client : ", ex);
        }
    }
}
