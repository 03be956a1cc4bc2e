package com.sylatix.terminalsdk.iso8825;

import java.util.ArrayList;

/**
 * A named list of data objects in which each tag stands once.
 */
public class TlvList implements Cloneable {

    private final String name;
    private final ArrayList<BerTlv> tlvs;

    public TlvList(String name, ArrayList<BerTlv> tlvs) {
        this.name = name;
        this.tlvs = tlvs;
    }

    public ArrayList<BerTlv> getListOfBerTlv() {
        return tlvs;
    }

    /**
     * Replaces the object of the same tag in its place, or appends the new one.
     */
    public void addTLVtoList(BerTlv tlv) {
        for (int i = 0; i < tlvs.size(); i++) {
            if (tlvs.get(i).getNTag() == tlv.getNTag()) {
                tlvs.set(i, tlv);
                return;
            }
        }
        tlvs.add(tlv);
    }

    /**
     * Removes the object of the same tag, if there is one.
     */
    public void removeTlvFromList(BerTlv tlv) {
        tlvs.removeIf(stored -> stored.getNTag() == tlv.getNTag());
    }

    /**
     * A copy whose objects are copies too.
     */
    @Override
    public TlvList clone() {
        ArrayList<BerTlv> copies = new ArrayList<>();
        for (BerTlv tlv : tlvs) {
            copies.add(tlv.clone());
        }
        return new TlvList(name, copies);
    }

    /**
     * The name, then each object on a line, each level of indent adding "|--".
     */
    public String toIndentedString(int indent) {
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            prefix.append("|--");
        }
        StringBuilder out = new StringBuilder(prefix).append(name).append('\n');
        for (BerTlv tlv : tlvs) {
            out.append(prefix).append("|--").append(tlv).append('\n');
        }
        return out.toString();
    }
}
