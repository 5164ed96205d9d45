package com.teldatix.zm.process;

import com.teldatix.zm.util.Constants;
import com.teldatix.zm.util.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class to handle the Serialization and De-Serialization of 
 * User Preferences
 *
 * @see Preferences
 *
 */

public class PreferencesProcess {
    
    /** Creates a new instance of PreferencesProcess */
    public PreferencesProcess() {
    }
    
    /**
     *  This method serializes the user preferenceses to disk
     *
     * Save the value to Preferences.zd file
     * 
     * @see Preferences
     *
     */
    public void serializeSettings(Preferences preferences) {
        try {
            // Stored as Preferences.zd in the working directory, next to BroadCast.zd.
            File file = new File("Preferences.zd");
            if(!file.exists()){
                file.createNewFile();
            }
            // Opening the stream truncates the file, so the previous settings are fully replaced.
            try (FileOutputStream fileOutputStream = new FileOutputStream("Preferences.zd");
                    ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream)) {
                oos.writeObject(preferences);
                oos.flush();
            }
        } catch (Exception ex) {
            Constants.log.error("Error in Serializing Preferences : ",ex);
        }
    }
    
    /**
     * This method to De-Serialize the user preferences
     *
     * @return
     * Read the value from Preferences.zd file
     * 
     * User preferences
     *
     * @see Preferences
     *
     */
    public Preferences deserializeSettings() {
        
        try {
            File file = new File("Preferences.zd");
            // Unlike the broadcast list, a missing file yields null, so callers must check the
            // result before passing it to Util.updateFolderValues.
            if(!file.exists())
                return null;
            try (FileInputStream fileInputStream = new FileInputStream("Preferences.zd");
                    ObjectInputStream ois = new ObjectInputStream(fileInputStream)) {
                Preferences preferences = (Preferences)ois.readObject();
                return preferences;
            }
        } catch (Exception ex) {
            Constants.log.error("Error in Deserializing Preferences : ",ex);
        }
        // A corrupt or incompatible file also yields null, which looks the same to callers as
        // having no saved settings.
        return null;
    }
}
