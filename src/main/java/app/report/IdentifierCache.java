/*
 * Keeps one identifier string in step with a SharedPreferences entry and reports when the current
 * value differs from what is stored. The constructor prefers the stored value. When nothing is
 * stored, it adopts the given value and writes it back if caching config allows. needsRefresh
 * later compares value against the cached and alternate values, ignoring case.
 */
package app.report;

import android.content.SharedPreferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class IdentifierCache {
    public static final String TAG;
    public final String alternateValue;
    public final boolean allowAlternate;
    public String cachedValue;
    public final String prefsKey;
    public final String prefsName;
    public final String value;

    static {
        TAG = Log2.tag(IdentifierCache.class);
    }

    public IdentifierCache(@Nonnull Account account, @Nonnull String prefsName, @Nonnull String prefsKey, @Nullable String value, @Nullable String alternateValue, boolean allowAlternate) {
        super();
        this.prefsName = prefsName;
        this.prefsKey = prefsKey;
        this.value = value;
        this.alternateValue = alternateValue;
        this.allowAlternate = allowAlternate;
        String valueForKey = PrefsReader.readString(account, prefsName, prefsKey);
        // Example: a stored "" and value "x" give cachedValue "x", plus a write of "x" under
        // prefsKey when all four caching flags are set.
        if(StringUtil.isEmpty(valueForKey)) {
            if(StringUtil.isNotEmpty(value)) {
                if(Config.caching.enabled && Config.caching.ready && Config.caching.writable) {
                    if(Config.caching.persist) {
                        // Mode 0 is private mode. apply writes asynchronously, so the value may
                        // not be on disk when the constructor returns.
                        SharedPreferences.Editor editor = account.context.getSharedPreferences(prefsName, 0).edit();
                        if(editor != null) {
                            editor.putString(prefsKey, value);
                            editor.apply();
                        }
                    }
                }

                // The value is cached even when the write is skipped, so later checks on this
                // instance still see it.
                this.cachedValue = value;
            }
        }
        else {
            this.cachedValue = valueForKey;
        }
    }

    public boolean needsRefresh(@Nonnull Account account) {
        if(StringUtil.isEmpty(this.cachedValue)) {
            // Reloads from preferences when nothing is cached, picking up a value stored since
            // construction.
            this.cachedValue = PrefsReader.readString(account, this.prefsName, this.prefsKey);
        }

        if(StringUtil.isEmpty(this.value)) {
            // With no current value, a refresh is due if an allowed alternate exists or anything
            // was stored.
            if(StringUtil.isNotEmpty(this.alternateValue) && this.allowAlternate || StringUtil.isNotEmpty(this.cachedValue)) {
                return true;
            }

            return false;
        }

        // Example: value "a", cached "A" and allowAlternate false give false; cached "b" gives
        // true.
        if(!this.value.equalsIgnoreCase(this.alternateValue) && this.allowAlternate || !this.value.equalsIgnoreCase(this.cachedValue)) {
            return true;
        }

        return false;
    }
}
