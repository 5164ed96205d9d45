/*
 * Holds the download folder, chat log folder, popup and auto-save flags and nickname as one
 * serializable bean. PreferencesProcess writes and reads it whole to Preferences.zd, and
 * Util.updateFolderValues copies every field except the nickname into Constants.
 */
package com.teldatix.zm.util;

import java.io.Serializable;

public class Preferences implements Serializable{
    
    private String downloadDir;    
    private String chatLogDir;    
    private boolean popupReceive;    
    private boolean autoSave;    
    /**
     * It is saved and restored with the other fields, but Util.updateFolderValues does not copy it
     * into Constants.
     */
    private String nickName;
    
    public String getChatLogDir() {
        return chatLogDir;
    }
    
    public void setChatLogDir(String chatLogDir) {
        this.chatLogDir = chatLogDir;
    }
    
    public String getDownloadDir() {
        return downloadDir;
    }
    
    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }
    
    public boolean getPopupReceive() {
        return popupReceive;
    }
    
    public void setPopupReceive(boolean popupReceive) {
        this.popupReceive = popupReceive;
    }
    
    public boolean getAutoSave() {
        return autoSave;
    }
    
    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }
    
    public String getNickName() {
        return nickName;
    }
    
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    
}
