package com.sylatix.terminalsdk.objects;

/**
 * How the reader behaves on the contact interface; the library keeps it for its kernel.
 */
public class ContactBehavior {
}
