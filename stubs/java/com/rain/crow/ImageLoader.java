// Stand-in for the photo picker's image loader interface (com.rain.crow): how the grid shows a picture.
package com.rain.crow;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
