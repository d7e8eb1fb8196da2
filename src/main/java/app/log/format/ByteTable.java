package app.log.format;

import javax.annotation.Nullable;

/**
 * A tabela de bytes.
 */
public class ByteTable {

    public int size;

    public ByteTable(@Nullable byte[][] left, @Nullable byte[][] right) {
    }
}
