// Stand-in for the photo picker's result (com.rain.crow): one picked picture and the copies made of it.
package com.rain.crow;

public class PhotoResult {
    /** The picked file. */
    public String originalPath;
    /** The compressed JPEG copy (startCompression), else null. */
    public String compressionPath;
    /** Set when the picture was just taken with the camera. */
    public String cameraImagePath;
    /** A clipped copy: this picker doesn't clip, so always null. */
    public String clipImagePath;
}
