// Stand-in for the Play services Vision Frame (its AAR is not served): an image, either a bitmap
// or NV21 bytes, with its size and rotation.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {
    private final Metadata mMetadata = new Metadata();
    private Bitmap mBitmap;
    private ByteBuffer mData;

    public Metadata getMetadata() {
        return mMetadata;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The NV21 bytes, whose first width * height bytes are the grey (Y) plane. */
    public ByteBuffer getGrayscaleImageData() {
        return mData;
    }

    public static class Metadata {
        private int mWidth;
        private int mHeight;
        private int mRotation;

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getRotation() {
            return mRotation;
        }
    }

    public static class Builder {
        private final Frame mFrame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            mFrame.mBitmap = bitmap;
            mFrame.mMetadata.mWidth = bitmap.getWidth();
            mFrame.mMetadata.mHeight = bitmap.getHeight();
            return this;
        }

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            mFrame.mData = data;
            mFrame.mMetadata.mWidth = width;
            mFrame.mMetadata.mHeight = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            mFrame.mMetadata.mRotation = rotation;
            return this;
        }

        public Frame build() {
            return mFrame;
        }
    }
}
