package app.crop.intent;

import android.content.pm.ResolveInfo;

import java.util.Comparator;

/**
 * Photo application comparator.
 */
public final class PhotoAppComparator implements Comparator {

    /**
     * Sorter.
     */
    public static final PhotoAppComparator SORTER = new PhotoAppComparator();

    /**
     * Compare.
     *
     * @param o1 First.
     * @param o2 Second.
     * @return -1 if the first package name contains a photo related word, 0 otherwise.
     */
    @Override
    public final int compare(Object o1, Object o2) {
        ResolveInfo info = (ResolveInfo) o1;
        String pn = info.activityInfo.packageName;
        // Only the first argument's package name is tested. If any of the four checks pass the
        // result is -1, otherwise 0.
        return pn.contains("photo") ||
                pn.contains("gallery") ||
                pn.contains("album") ||
                pn.contains("media") ? -1 : 0;
    }

}
