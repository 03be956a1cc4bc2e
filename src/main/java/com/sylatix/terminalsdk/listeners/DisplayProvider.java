package com.sylatix.terminalsdk.listeners;

import com.sylatix.terminalsdk.objects.UserInterfaceData;

/**
 * Shows the library's user interface requests.
 */
public interface DisplayProvider {

    void displayMessage(UserInterfaceData userInterfaceData);
}
