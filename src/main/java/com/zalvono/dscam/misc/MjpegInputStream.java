package com.zalvono.dscam.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An MJPEG stream (JPEG frames one after another, as a multipart HTTP answer sends them) read
 * frame by frame as Bitmaps. The end of the stream is an EOFException.
 */
public class MjpegInputStream extends DataInputStream {

    public MjpegInputStream(InputStream in) {
        super(new BufferedInputStream(in, 1 << 16));
    }

    /** Opens the stream at url; null when it can't be opened. */
    public static MjpegInputStream read(String url) {
        try {
            return new MjpegInputStream(new URL(url).openStream());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public Bitmap readMjpegFrame() throws IOException {
        byte[] jpeg = readJpeg();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** The next frame, decoded at the largest power-of-two reduction that still covers width x height. */
    public Bitmap readMjpegFrame(int width, int height) throws IOException {
        byte[] jpeg = readJpeg();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        options.inSampleSize = 1;
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    /** The bytes from the next JPEG start marker (FF D8) to its end marker (FF D9); part headers between frames are skipped. */
    private byte[] readJpeg() throws IOException {
        int prev = 0;
        int cur = readUnsignedByte();
        while (!(prev == 0xFF && cur == 0xD8)) {
            prev = cur;
            cur = readUnsignedByte();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xD8);
        prev = 0;
        while (true) {
            cur = readUnsignedByte();
            out.write(cur);
            if (prev == 0xFF && cur == 0xD9) {
                return out.toByteArray();
            }
            prev = cur;
        }
    }
}
