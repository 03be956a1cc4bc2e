package com.sylatix.terminalsdk.listeners;

import com.sylatix.terminalsdk.iso8825.BerTlv;
import com.sylatix.terminalsdk.objects.ApplicationInput;

import java.util.ArrayList;

/**
 * Answers the kernel's data exchange: gets the data the card sent and the data the kernel needs.
 */
public interface ScriptProvider {

    ApplicationInput onDataReceived(ArrayList<BerTlv> dataToSend, ArrayList<BerTlv> dataNeeded);
}
