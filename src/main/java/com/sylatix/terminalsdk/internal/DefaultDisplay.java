package com.sylatix.terminalsdk.internal;

import com.sylatix.terminalsdk.listeners.DisplayProvider;
import com.sylatix.terminalsdk.objects.UserInterfaceData;

/**
 * The display used when the integrator gives none: the messages are not shown.
 */
final class DefaultDisplay implements DisplayProvider {

    DefaultDisplay(LibraryConfiguration configuration) {
    }

    @Override
    public void displayMessage(UserInterfaceData userInterfaceData) {
    }
}
