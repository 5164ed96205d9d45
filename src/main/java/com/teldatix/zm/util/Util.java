package com.teldatix.zm.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A utility class used in the entire project
 *
 */
public class Util {
    
    private static String seperator1 = "=============================================================";
    private static String seperator2 = "-------------------------------------------------------------";
    
    /**
     * Adds padding to a string upto required length
     *
     * Appends ";" to the string, followed by extra "0" characters
     *
     * @param input
     * Input string.
     *
     * @return String
     * Final string with padding.
     *
     * @param reqLength
     * String length.
     *
     */
    public static String addPadding(String input, int reqLength) {
        // Example: addPadding("ab", 5) gives "ab;00", which is exactly five characters, and a
        // longer input is cut: addPadding("abcdef", 5) gives "abcd;". The input must not contain
        // ";", since removePadding cuts at the first one.
        if (input.length() >= reqLength) {
            input = input.substring(0, reqLength - 1);
        }
        int length = input.length();
        StringBuffer finalstr = new StringBuffer();
        if (length < reqLength) {
            finalstr.append(input);
            finalstr.append(";");
            for (int i = length; i < reqLength - 1; i++) {
                finalstr.append("0");
            }
        }
        
        return finalstr.toString();
    }
    
    /**
     * Removes the extra characters starting from ";" in the string
     *
     * @param token
     * Input string.
     *
     *
     * @return String
     * Final string without padding.
     *
     */
    public static String removePadding(String token) {
        // Keeps the text before the first ";", so "ab;00" becomes "ab". A token with no ";" is
        // returned whole.
        String[] tok = token.split(";");
        return tok[0];
    }
    
    /**
     * Method to save the chat.
     *
     * @param message
     * The Chat message to save
     *
     * @param messageDetails
     * The Chat message details like Connection Type and the
     * Sender computer who sent/Received.
     *
     */
    public static void saveChat(String messageDetails, String message) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        String fileName = "ZionMessenger.log";
        try {
            
            String chatsaveLocation = "";
            // Null or empty means no folder was chosen, so the log goes to the working directory.
            if(Constants.CHAT_FILE_DIR != null && !(Constants.CHAT_FILE_DIR.equals("")))
            {
                chatsaveLocation = Constants.CHAT_FILE_DIR;
                fileName = chatsaveLocation + File.separator + "ZionMessenger.log";
            }
            File chatFile = new File(fileName);
            // A failed create is only logged; the FileWriter below still tries to open the file.
            if (! chatFile.exists()) {
                try {
                    chatFile.createNewFile();
                } catch (IOException ex) {
                    Constants.log.error(ex.getMessage(),ex);
                }
            }
            // Opened in append mode, so each call adds one block after the earlier chats.
            fw = new FileWriter(chatFile, true);
            bw = new BufferedWriter(fw);
            // Each entry is a "=" line, the details, a "-" line, the message, and then a blank
            // line.
            bw.append(seperator1);
            bw.newLine();
            bw.append(messageDetails);
            bw.newLine();
            bw.append(seperator2);
            bw.newLine();
            bw.append(message);
            bw.newLine();
            bw.newLine();
            
        } catch (IOException ex) {
            Constants.log.error(ex.getMessage(),ex);
        } finally {
            try {
                // Closing the BufferedWriter also closes the FileWriter under it and flushes the
                // block to disk.
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException ex) {
                Constants.log.error(ex.getMessage(),ex);
            }
        }
    }
    
    
    /**
     * Method to update the port values of Chat, File and BroadCast
     *
     * @param portVal
     * The Command line argument
     *
     */
    public static void updatePortValues(String portVal) {
        
        try {
            
            // Example: "5000" gives chat client and server 5000, file ports 5001 and broadcast 5002. A null
            // or non-numeric value throws here before any assignment, so every port keeps its old
            // value.
            int port = Integer.parseInt(portVal);
            Constants.CHAT_CLIENT_PORT = port;
            Constants.CHAT_SERVER_PORT = port;
            Constants.FILE_CLIENT_PORT = port + 1;
            Constants.FILE_SERVER_PORT = port + 1;
            Constants.MAIN_BROADCASTING_PORT = port + 2;
        } catch (Exception e) {
            Constants.log.error("Error in updating port values:",e);
        }
    }
    
    /*
     * This method is to update the user preferences.
     */
    public static void updateFolderValues(Preferences preferences) {
        // preferences must not be null; PreferencesProcess.deserializeSettings returns null when
        // nothing was saved.
        Constants.DOWNLOAD_FILE_DIR = preferences.getDownloadDir();
        Constants.CHAT_FILE_DIR = preferences.getChatLogDir();
        Constants.IS_POPUP_RECEIVE = preferences.getPopupReceive();
        Constants.IS_AUTO_SAVE_CHAT = preferences.getAutoSave();
    }
}
