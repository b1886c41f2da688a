/*
 * Converts 16-bit PCM samples to one byte each and back through two static lookup tables. encode
 * shifts each sample right by 3 and masks the result into a 13-bit index into table13to8. decode
 * maps each byte through table8to16. For example, encoding -1 gives index 0x1FFF and byte 0xFF,
 * and decoding 0xFF gives 0.
 */
package com.zalvono.dscam.utils;

public class G711UCodec {
    private static final byte[] table13to8 = new byte[0x2000];
    private static final short[] table8to16 = new short[0x100];

    static {
        int i, j, k, n, n2, m;
        for(i = 1, k = 0; i <= 0x80; i <<= 1, k += 0x10) {
            // Segment i covers 16 codes of i indices each, starting at 16*i-16. With i=1 that is
            // indices 0 to 15, and with i=2 it is 16 to 47.
            for(j = 0, n2 = (i<<4)-0x10, n = k; j < 0x10; j++, n++) {
                m = n ^ 0x7F;
                int end = n2 + i;
                for (; n2 < end; n2++) {
                    table13to8[n2] = (byte) m;          // Positive value
                    table13to8[0x1FFF-n2] = (byte) (m+0x80); // Negative value
                }
            }
        }

        for(i = 0, k = 0; i <= 0x07; i++, k+=0x10) {
            for(j = 0, n = k; j < 0x10 ;j++, n++) {
                // For example, with i=0 and j=0 the value is (16-16)<<3 = 0, and with i=1 and j=0
                // it is (32-16)<<3 = 128.
                m = ((((j+0x10)<<i) - 0x10)<<3);
                n2 = n ^ 0x7F;
                table8to16[n2] = (short) m;        // Positive value
                table8to16[n2^0x80] = (short) (-m);    // Negative value
            }
        }
    }

    public int getSampleCount(int n) {
        return n;
    }

    public int decode(short[] pcm_audio, byte[] adpcm_audio, int n, int ps) {
        int i, j;
        for (i=0, j=ps; i < n; i++, j++)
            pcm_audio[i] = table8to16[adpcm_audio[j]&0xFF];

        return i;
    }

    public int encode(short[] pcm_audio, int n, byte[] adpcm_audio, int pa) {
        int i;
        for (i=0; i < n; i++)
            adpcm_audio[(pa+i)] = table13to8[((pcm_audio[i] >> 3) & 0x1FFF)];

        return i;
    }
}
