// Stand-in for ML Kit (the logged image sources).
package app.crypto;

public enum ImageSourceType {
    ANDROID_MEDIA_IMAGE
}
