package com.branetia.pip.camera.effects.common;

/**
 * A photo of the device's gallery, known by its file path.
 */
public class PhotoItem {
    private final String realPath;

    public PhotoItem(String realPath) {
        this.realPath = realPath;
    }

    public String getRealPath() {
        return realPath;
    }
}
