package com.sylatix.sampleapp.listener;

import com.sylatix.terminalsdk.objects.UserInterfaceData;

/**
 * Told of the card library's user interface requests.
 */
public interface UserInterfaceUpdateListener {

    void onUserInterfaceUpdate(UserInterfaceData userInterfaceData);
}
