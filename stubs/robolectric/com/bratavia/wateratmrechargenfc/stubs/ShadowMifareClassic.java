// STAND-IN for a MIFARE Classic 1K card on the phone's NFC reader, a device these machines lack.
// A Robolectric shadow of android.nfc.tech.MifareClassic: the app's own code runs against it
// unchanged. The cards are held by UID; each has 16 sectors of 4 blocks of 16 bytes, a trailer per
// sector with key A and key B, authentication per sector, whole-block reads and writes in the
// authenticated sector, and increment and transfer on MIFARE value blocks.
package com.bratavia.wateratmrechargenfc.stubs;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBasicTagTechnology;

@Implements(MifareClassic.class)
public class ShadowMifareClassic extends ShadowBasicTagTechnology {

    private static final int NFC_A = 1; // TagTechnology.NFC_A
    private static final int MIFARE_CLASSIC = 8; // TagTechnology.MIFARE_CLASSIC
    private static final Map<String, Card> cards = new HashMap<>();

    @RealObject private MifareClassic mifare;
    private int authenticatedSector = -1;
    private byte[] transferBuffer;

    /** A 1K card: 64 blocks, the last block of each sector its trailer. */
    public static class Card {
        public final byte[][] blocks = new byte[64][16];

        Card() {
            for (int sector = 0; sector < 16; sector++) {
                setKeys(sector, MifareClassic.KEY_DEFAULT, MifareClassic.KEY_DEFAULT);
            }
        }

        public void setKeys(int sector, byte[] keyA, byte[] keyB) {
            byte[] trailer = blocks[sector * 4 + 3];
            System.arraycopy(keyA, 0, trailer, 0, 6);
            System.arraycopy(new byte[] {(byte) 0xFF, 0x07, (byte) 0x80, 0x69}, 0, trailer, 6, 4);
            System.arraycopy(keyB, 0, trailer, 10, 6);
        }

        /** The value of a value block, as the card keeps it: least significant byte first. */
        public int value(int block) {
            return valueOf(blocks[block]);
        }
    }

    private static int valueOf(byte[] b) {
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    /** Puts a blank card (zero data blocks, both keys FFFFFFFFFFFF) in the field. */
    public static Card blankCard(byte[] uid) {
        Card card = new Card();
        cards.put(Arrays.toString(uid), card);
        return card;
    }

    /** The tag that the system hands on for the card with this UID: NfcA with SAK 0x08, a 1K card. */
    public static Tag tag(byte[] uid) {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[] {4, 0});
        return Tag.createMockTag(uid, new int[] {NFC_A, MIFARE_CLASSIC}, new Bundle[] {nfcA, new Bundle()}, 0L);
    }

    @Resetter
    public static void reset() {
        cards.clear();
    }

    private Card card() throws IOException {
        Card card = cards.get(Arrays.toString(mifare.getTag().getId()));
        if (card == null) {
            throw new TagLostException("Tag was lost.");
        }
        return card;
    }

    private byte[] block(int blockIndex) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        if (blockIndex < 0 || blockIndex >= mifare.getBlockCount()) {
            throw new IndexOutOfBoundsException("block out of bounds: " + blockIndex);
        }
        if (mifare.blockToSector(blockIndex) != authenticatedSector) {
            throw new IOException("Transceive failed");
        }
        return card().blocks[blockIndex];
    }

    private boolean authenticate(int sector, byte[] key, int keyOffset) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        byte[] trailer = card().blocks[mifare.sectorToBlock(sector) + 3];
        boolean match = Arrays.equals(Arrays.copyOfRange(trailer, keyOffset, keyOffset + 6), key);
        authenticatedSector = match ? sector : -1;
        return match;
    }

    @Implementation
    protected boolean authenticateSectorWithKeyA(int sector, byte[] key) throws IOException {
        return authenticate(sector, key, 0);
    }

    @Implementation
    protected boolean authenticateSectorWithKeyB(int sector, byte[] key) throws IOException {
        return authenticate(sector, key, 10);
    }

    @Implementation
    protected byte[] readBlock(int blockIndex) throws IOException {
        return block(blockIndex).clone();
    }

    @Implementation
    protected void writeBlock(int blockIndex, byte[] data) throws IOException {
        if (data.length != 16) {
            throw new IllegalArgumentException("must write 16-bytes");
        }
        System.arraycopy(data, 0, block(blockIndex), 0, 16);
    }

    /** Loads the block's value plus the operand into the transfer buffer; the block must be a value block. */
    @Implementation
    protected void increment(int blockIndex, int value) throws IOException {
        if (value < 0) {
            throw new IllegalArgumentException("value must be greater than or equal to zero");
        }
        byte[] b = block(blockIndex);
        for (int i = 0; i < 4; i++) {
            if (b[i] != b[i + 8] || b[i] != (byte) ~b[i + 4]) {
                throw new IOException("Transceive failed");
            }
        }
        if (b[12] != b[14] || b[13] != b[15] || b[12] != (byte) ~b[13]) {
            throw new IOException("Transceive failed");
        }
        int sum = valueOf(b) + value;
        transferBuffer = new byte[16];
        for (int i = 0; i < 4; i++) {
            transferBuffer[i] = transferBuffer[i + 8] = (byte) (sum >> (8 * i));
            transferBuffer[i + 4] = (byte) ~transferBuffer[i];
        }
        transferBuffer[12] = transferBuffer[14] = b[12];
        transferBuffer[13] = transferBuffer[15] = b[13];
    }

    /** Writes the transfer buffer to the block. */
    @Implementation
    protected void transfer(int blockIndex) throws IOException {
        byte[] b = block(blockIndex);
        if (transferBuffer == null) {
            throw new IOException("Transceive failed");
        }
        System.arraycopy(transferBuffer, 0, b, 0, 16);
        transferBuffer = null;
    }
}
