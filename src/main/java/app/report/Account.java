/*
 * Wraps the Android context that report code uses for shared preferences, files and application
 * info.
 */
package app.report;

import android.content.Context;

import javax.annotation.Nonnull;

public class Account {
    @Nonnull
    public final Context context;

    public Account(@Nonnull Context context) {
        super();
        this.context = context;
    }
}
