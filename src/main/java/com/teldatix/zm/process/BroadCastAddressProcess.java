/*
 * Saves a list of broadcast addresses to the file BroadCast.zd in the working directory using Java
 * serialization, and reads that list back. Each write replaces the whole file with a single list
 * object, so a read recovers exactly the last saved list. Both methods catch and log every
 * exception instead of throwing. When the file is absent or cannot be read as a list, the reader
 * returns a new empty list.
 */
package com.teldatix.zm.process;

import com.teldatix.zm.util.BroadCastAddress;
import com.teldatix.zm.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class to handle the Serialization and De-Serialization of 
 * BroadCaste address
 */

public class BroadCastAddressProcess {
    
    /** Creates a new instance of BroadCastAddressProcess */
    public BroadCastAddressProcess() {
    }
    
    /**
     *  This method serializes the broadcast addres to disk
     */
    public void serializeBroadCastAddress(List<BroadCastAddress> broadCastAddresses) {
        try {
            File file = new File("BroadCast.zd");
            if(!file.exists()){
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so writing a shorter list leaves no
            // stale bytes from an earlier write.
            try (FileOutputStream fos = new FileOutputStream("BroadCast.zd");
                    ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(broadCastAddresses);
                oos.flush();
            }
        } catch (Exception ex) {
            Constants.log.error("Error in Serializing BroadCastAddress : ",ex);
        }
    }
    
    /**
     * This method to De-Serialize the broadcast address
     *
     * @return
     * A list of broadcast address
     */
    public List<BroadCastAddress> deserializeBroadCastAddresses() {
        
        try {
            File file = new File("BroadCast.zd");
            if(!file.exists())
                return new ArrayList<BroadCastAddress>();
            try (FileInputStream fis = new FileInputStream("BroadCast.zd");
                    ObjectInputStream ois = new ObjectInputStream(fis)) {
                // Only the outer List type is checked at runtime because of erasure, so an element
                // of another type would surface later, where it is used.
                List<BroadCastAddress> broadCastAddresses = (List<BroadCastAddress>)ois.readObject();
                return broadCastAddresses;
            }
        } catch (Exception ex) {
            Constants.log.error("Error in Deserializing BroadCastAddresses : ",ex);
        }
        return new ArrayList<BroadCastAddress>();
    }
}
