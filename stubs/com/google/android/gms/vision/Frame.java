/*
 * Stand-in for Play Services vision's Frame, which no registry serves: an image's bytes with its
 * size and format (ImageFormat.NV21).
 */
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {
    private ByteBuffer imageData;
    private int width;
    private int height;

    public ByteBuffer getImageData() {
        return imageData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        /**
         * Drops format, unlike Play Services, which stores it.
         */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.imageData = data;
            frame.width = width;
            frame.height = height;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
