/*
 * Stand-in for the image-picker library the sign-up screen creates (an obfuscated name no
 * registry serves): the screen never picks through it, and on leaving it clears the picker's
 * temporary folder, which is what a(File) does here.
 */
package d.j.a;

import android.app.Activity;

import java.io.File;

public class a {
    public a(Activity activity, Object options, Object listener) {
    }

    /** Deletes the files the picker left in [dir]. */
    public void a(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) file.delete();
        }
    }
}
