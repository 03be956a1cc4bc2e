package com.sylatix.terminalsdk.listeners;

import com.sylatix.terminalsdk.iso8825.BerTlv;

import java.util.ArrayList;

/**
 * Takes the terminal's answer (DET) to a data exchange signal.
 */
public interface DETListener {

    void detSignal(ArrayList<BerTlv> data);
}
