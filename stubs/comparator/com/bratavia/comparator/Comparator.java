// STAND-IN for com.bratavia.comparator.Comparator, the maker's own library, which can't be had here.
// It holds placeholder master numbers and refuses every activation and credit message: it holds no
// key and decodes nothing, so no message can register the app or add credit (the licence and
// purchase check stays in force).
package com.bratavia.comparator;

public class Comparator {
    /** Placeholder master contact: the last ten digits of a master sender, also the master password. */
    public static final String MASTER_CONTACT = "9000000001";
    /** Placeholder second master contact: the last ten digits of a master sender. */
    public static final String MASTER_CONTACT_SECOND = "9000000002";
    /** Placeholder master sender name: the part after '-' of a named sender such as "AD-WATATM". */
    public static final String MASTER_NUMBER = "WATATM";

    public byte[] decompare(String message) throws Exception {
        throw new Exception("Message refused: the maker's decoder is not part of this build");
    }
}
