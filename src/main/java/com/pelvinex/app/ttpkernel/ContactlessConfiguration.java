package com.pelvinex.app.ttpkernel;

import java.util.HashMap;
import java.util.Map;

/**
 * Single shared holder of terminal data keyed by tag string. Entries persist across transactions
 * until clear().
 */
public class ContactlessConfiguration {

    private static ContactlessConfiguration contactlessConfiguration = null;
    private HashMap<String, byte[]> terminalData = new HashMap<>();

    /**
     * Default Constructor of ContactlessConfiguration
     */
    private ContactlessConfiguration() {

    }

    /**
     * Get the instance of either already created contactless configuration or a new one
     *
     * @return ContactlessConfiguration object
     */
    public static ContactlessConfiguration getInstance() {
        if (contactlessConfiguration == null) {
            contactlessConfiguration = new ContactlessConfiguration();
        }
        return contactlessConfiguration;
    }

    /**
     * Returns the terminal data which is set in this object
     *
     * @return terminalData
     */
    public HashMap<String, byte[]> getTerminalData() {
        // Returns the live map rather than a copy, so caller edits, including the default the
        // kernel inserts, persist.
        return terminalData;
    }

    /**
     * Sets the terminal data
     *
     * @param terminalData entries to add to the stored terminal data
     */
    public void setTerminalData(HashMap<String, byte[]> terminalData) {
        // Merges rather than replaces: given keys overwrite, absent keys are kept, and a null map
        // throws.
        for (Map.Entry<String, byte[]> entry : terminalData.entrySet()) {
            this.terminalData.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * clears the data
     */
    public void clear() {
        terminalData.clear();
    }
}
