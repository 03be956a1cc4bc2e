package com.sylatix.terminalsdk.objects;

/**
 * How a byte string of data objects is laid out: tags alone (T), whole tag-length-value objects
 * (TLV), or one template data object whose value holds them (TDO).
 */
public enum ContentType {
    T, TLV, TDO
}
