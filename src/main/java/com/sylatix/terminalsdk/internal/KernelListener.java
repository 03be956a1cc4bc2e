package com.sylatix.terminalsdk.internal;

import com.sylatix.terminalsdk.objects.ReaderOutcome;

/**
 * Takes the outcome that the kernel ends a transaction with.
 */
interface KernelListener {

    void finishOutcome(ReaderOutcome outcome);
}
