package com.teldatix.zm.util;

import java.io.Serializable;

/**
 * Java Bean Class to hold the BroadCast Addresses
 *
 */
public class BroadCastAddress implements Serializable{
    
    /**
     * No serialVersionUID is declared, so changing the fields can make an existing BroadCast.zd
     * unreadable.
     */
    String address;
    
    /** Creates a new instance of BroadCastAddress */
    public BroadCastAddress(String address) {
        this.address = address;
    }
    
    public BroadCastAddress() {
    }
    
    public String getAddress() {
        return address;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
    
}
