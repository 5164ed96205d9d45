/*
 * Plain holder for one peer's host name, user name, nickname and ip; each field starts null and is
 * set only through its setter. ChatClient uses getNickName for window titles and message labels,
 * falling back when no User is known.
 */
package com.teldatix.zm.gui.util;

/**
 * A peer found by the broadcast; ZionMessenger.userMap keeps one per IP address.
 */
public class User {

    private String hostName;
    private String userName;
    private String nickName;
    private String ip;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
