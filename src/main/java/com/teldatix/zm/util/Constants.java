package com.teldatix.zm.util;

import org.apache.log4j.Logger;

/**
 * This class Holds the Constants that will be used in entire project
 *
 */
public class Constants {
    
    /**
     * Folder where the downloaded file will be stored
     */
    public static String DOWNLOAD_FILE_DIR = "";
    
    /*
     * Folder where the chat log will be saved
     */
    public static String CHAT_FILE_DIR = "";
    
    /*
     * IP address where the BroadCasting will happens
     */
    public static String BROADCASTING_IP = "255.255.255.255";
    
    /*
     * Port number of BroadCast Listening server
     */
    public static int MAIN_BROADCASTING_PORT = 1988;
    
    /*
     * Port number of Chat Listening server
     */
    public static int CHAT_CLIENT_PORT = 2000;
    /**
     * Client and server share one port by default; Util.updatePortValues moves the chat, file and
     * broadcast ports from a single base value.
     */
    public static int CHAT_SERVER_PORT = 2000;
    /**
     * The conference ports are not changed by Util.updatePortValues.
     */
    public static int CHAT_CONF_SERVER_PORT = 2001;
    public static int CHAT_CONF_CLIENT_PORT = 2001;
    
    /*
     * Port number of File Listening server
     */
    public static int FILE_CLIENT_PORT = 3000;
    /**
     * Kept equal to FILE_CLIENT_PORT; Util.updatePortValues sets both to the base plus one.
     */
    public static int FILE_SERVER_PORT = 3000;
    
    /*
     *  Log4j
     */
    public static final Logger log = Logger.getLogger("ZionMessenger");
    
    /*
     * Flag to know if the popup is required for chat initiation ?
     */
    public static boolean IS_POPUP_RECEIVE = false;
    
    /*
     * Flag to know if Chat needs to be auto saved?
     */
    public static boolean IS_AUTO_SAVE_CHAT = false;
    
}
