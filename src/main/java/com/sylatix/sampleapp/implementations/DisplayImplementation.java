/*
 * Turns each user-interface update from the terminal SDK into an audible tone, a log entry and a
 * call to the listener set by resetObserver. The tone generator is built on the first update and
 * reused after that. resetObserver must be called before the first displayMessage, because the
 * listener is used without a null check.
 */
package com.sylatix.sampleapp.implementations;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.sylatix.sampleapp.listener.UserInterfaceUpdateListener;
import com.sylatix.terminalsdk.listeners.DisplayProvider;
import com.sylatix.terminalsdk.listeners.TransactionProcessLogger;
import com.sylatix.terminalsdk.objects.UserInterfaceData;

public class DisplayImplementation implements DisplayProvider {

    TransactionProcessLogger logger;
    private UserInterfaceUpdateListener userInterfaceUpdateListener;
    private ToneGenerator toneGenerator;
    public DisplayImplementation(TransactionProcessLogger transactionProcessLogger) {
        logger = transactionProcessLogger;
    }

    @Override
    public void displayMessage(UserInterfaceData userInterfaceData) {
        // One tone generator serves every update; each one holds a native audio track.
        if (toneGenerator == null) {
            // Tones play on the media stream at full generator volume, so the device's media
            // volume setting controls how loud they are.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }

        // Short tone on a successful card read, a longer one for any other status
        if(userInterfaceData.getStatus() == UserInterfaceData.UIRDStatus.CARD_READ_SUCCESSFULLY){
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 500);
        }else{
            toneGenerator.startTone(ToneGenerator.TONE_SUP_CONGESTION,600);
        }
        logger.logInfo("Transaction Summary, User Interface Data: "+ userInterfaceData.toString()+"\n");
        // Forwarding comes after the tone and the log entry, so the listener is told last.
        userInterfaceUpdateListener.onUserInterfaceUpdate(userInterfaceData);
    }
    /**
     * Replaces any earlier listener, and only the newest one receives later updates.
     */
    public void resetObserver(UserInterfaceUpdateListener userInterfaceUpdateListener){
        this.userInterfaceUpdateListener = userInterfaceUpdateListener;
    }
}
