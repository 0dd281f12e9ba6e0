/*
 * Immutable preview dimensions. Two sizes are equal when both width and height match, the hash
 * code is consistent with that equality, and the size prints as width x height, for example
 * 640x480.
 */
package com.cynonex.xmeeting.video;

/**
 *   Preview size, width and height is the actual preview size
 * 
 */
public final class PreviewSize {

	private final int width;
    private final int height;
    
    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof PreviewSize) {
            PreviewSize other = (PreviewSize) o;
            return width == other.width && height == other.height;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
    	int code = width;
        // Width is rotated by 16 bits before the XOR, so swapped sizes hash apart: 640x480 gives
        // 41943520 and 480x640 gives 31457920.
        return height ^ ((code << 16) | (code >>> 16));
    }
    
    @Override
    public String toString() {
        return width + "x" + height;
    }
}
