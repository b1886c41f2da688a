/*
 * Converts 16-bit PCM samples to one byte each and back through two lookup tables filled once in
 * the static block. encode keeps the top 12 bits of each sample as an unsigned index into
 * table12to8. decode maps each byte through the 256-entry table8to16. For example, encoding -1
 * gives index 0xFFF and byte 0xD5, and decoding 0xD5 gives 0.
 */
package com.zalvono.dscam.utils;

public class G711ACodec {
    private static final byte[] table12to8 = new byte[0x1000];
    private static final short[] table8to16 = new short[0x100];

    static {
        int i, j, k, n, n2, m;

        // Indices 0 to 15 get codes 0 to 15. The matching negative entry is stored mirrored from
        // 0xFFF, with 0x80 added.
        for (i = 0, m = 0; i < 16; i++) {
            m = i ^ 0x55;
            table12to8[i] = (byte) m;           // Positive value
            table12to8[0xFFF-i] = (byte) (m+0x80);  // Negative value
        }

        // Segments double in width: step i gives 16 codes, each spanning i indices from 16*i up to
        // 32*i. With i up to 64, positive indices 0 to 2047 are covered, and the mirror fills 2048
        // to 4095.
        for (i = 1, k = 0x10; i <= 0x40; i <<= 1, k += 0x10) {
            for (j = 0, n2 = i<<4, n = k; j < 0x10; j++, n++) {
                m = n ^ 0x55;
                int end = n2 + i;
                for (; n2 < end; n2++) {
                    table12to8[n2] = (byte) m;          // Positive value
                    table12to8[0xFFF-n2] = (byte) (m+0x80); // Negative value
                }
            }
        }

        for (i = 0; i < 0x10; i++) {
            m = ((i<<4));
            k = i^0x55;
            table8to16[k] = (short) m;              // Positive value
            table8to16[(k^0x80)] = (short) (-m);    // Negative value
        }

        for (i = 1, k = 0x10; i <= 7; i++, k += 0x10) {
            for (j = 0, n = k; j < 0x10; j++, n++) {
                // For example, with i=1 and j=0 the value is 16<<4 = 256, just above the 240
                // reached by the first loop.
                m = ((j+0x10)<<(i+3));
                n2 = n^0x55;
                table8to16[n2] = (short) m;              // Positive value
                table8to16[(n2^0x80)] = (short) (-m);    // Negative value
            }
        }
    }

    /**
     * One byte per sample, so the count equals the input length.
     */
    public int getSampleCount(int n) {
        return n;
    }

    public int decode(short[] pcm_audio, byte[] aac_audio, int n, int ps) {
        int i, j;
        for (i = 0, j = ps; i < n; i++, j++)
            pcm_audio[i] = table8to16[(aac_audio[j] & 0xFF)];
        return i;
    }

    public int encode(short[] pcm_audio, int n, byte[] aacaudio, int pa) {
        int i;
        for (i = 0; i < n; i++)
            aacaudio[(pa + i)] = table12to8[((pcm_audio[i]&0xFFFF) >> 4)];
        return i;
    }
}
