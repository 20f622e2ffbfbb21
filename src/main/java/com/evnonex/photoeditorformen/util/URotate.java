package com.evnonex.photoeditorformen.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

/**
 * The editor's rotate tool: the uCrop screen under the name the editor calls. start opens it with
 * request code 69; it answers RESULT_OK with the output Uri, or 96 with the error.
 */
public class URotate {

    private UCrop uCrop;

    private URotate(UCrop uCrop) {
        this.uCrop = uCrop;
    }

    public static URotate of(Uri source, Uri destination) {
        return new URotate(UCrop.of(source, destination));
    }

    public URotate withAspectRatio(float x, float y) {
        uCrop.withAspectRatio(x, y);
        return this;
    }

    public URotate withOptions(Options options) {
        uCrop.withOptions(options);
        return this;
    }

    public void start(Activity activity) {
        uCrop.start(activity);
    }

    public static Uri getOutput(Intent result) {
        return UCrop.getOutput(result);
    }

    public static Throwable getError(Intent result) {
        return UCrop.getError(result);
    }

    public static class Options extends UCrop.Options {
    }
}
