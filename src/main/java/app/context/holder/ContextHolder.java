package app.context.holder;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Context holder.
 */
public final class ContextHolder {

    /**
     * Weak reference to the context.
     */
    public static WeakReference<Context> contextRef;

}
