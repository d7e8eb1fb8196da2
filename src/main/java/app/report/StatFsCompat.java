/*
 * Wraps a StatFs object created by reflection, so block size can be read whether or not the class
 * or its long-returning getters exist. The methods are looked up once, in static fields, when the
 * class loads. The constructor leaves statFs null when statFsClass is null.
 */
package app.report;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

@SuppressWarnings("deprecation")
public class StatFsCompat extends ReflectionCompat {
  static {
    Logger.makeTag(StatFsCompat.class);
  }

  public static final Class<?> statFsClass = findClass(CompatClass.STAT_FS);
  public static final Method getBlockSizeMethod = findMethod(statFsClass, "getBlockSize");
  public static final Method getBlockSizeLongMethod = findMethod(statFsClass, "getBlockSizeLong");
  public static final Method getAvailableBlocksMethod = findMethod(statFsClass, "getAvailableBlocks");
  public static final Method getAvailableBlocksLongMethod = findMethod(statFsClass, "getAvailableBlocksLong");
  public static final Method getBlockCountMethod = findMethod(statFsClass, "getBlockCount");
  public static final Method getBlockCountLongMethod = findMethod(statFsClass, "getBlockCountLong");

  @Nullable public final Object statFs;

  public StatFsCompat(String path) {
    statFs = statFsClass == null ? null : newInstance(statFsClass, new Class[]{String.class}, new Object[]{path});
  }

  // Prefers the long variant and falls back to the int one; 0 if neither is available.
  public long readBlockSize() {
    if (getBlockSizeLongMethod != null) {
      // A null result falls through to the int getter instead of being returned.
      Long value = (Long) invoke(statFs, getBlockSizeLongMethod);
      if (value != null) return value;
    }
    if (getBlockSizeMethod != null) {
      // The Integer is unboxed and widened, so 4096 comes back as 4096L.
      Integer value = (Integer) invoke(statFs, getBlockSizeMethod);
      if (value != null) return value;
    }
    return 0;
  }
}
