package com.sylatix.terminalsdk.listeners;

import com.sylatix.terminalsdk.utility.ByteArrayWrapper;

/**
 * Receives the kernel's data exchange signal (DEK) and answers it through the given listener.
 */
public interface DEKListener {

    void dekSignal(ByteArrayWrapper data, DETListener answer);
}
