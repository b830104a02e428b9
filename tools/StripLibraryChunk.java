import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Build step run after aapt2 link: removes the library chunk (type 0x0203) that aapt2 writes into
 * resources.arsc for the package id 0x81. Robolectric reads that chunk's id as a signed byte and
 * fails at start; nothing else in the table refers to the chunk.
 */
public class StripLibraryChunk {

    private static final int RES_TABLE_PACKAGE_TYPE = 0x0200;
    private static final int RES_TABLE_LIBRARY_TYPE = 0x0203;

    public static void main(String[] args) throws Exception {
        Path arsc = Paths.get(args[0]);
        ByteBuffer table = ByteBuffer.wrap(Files.readAllBytes(arsc)).order(ByteOrder.LITTLE_ENDIAN);

        // The table header size sits at offset 2, and the first child chunk starts right after it.
        int pkg = table.getShort(2);
        // Each chunk's total size sits at offset 4; the walk stops at the first package chunk.
        while (table.getShort(pkg) != RES_TABLE_PACKAGE_TYPE) {
            pkg += table.getInt(pkg + 4);
        }
        int pkgEnd = pkg + table.getInt(pkg + 4);
        // The package's children start after its header, whose size is at offset 2.
        int chunk = pkg + table.getShort(pkg + 2);
        while (chunk < pkgEnd && table.getShort(chunk) != RES_TABLE_LIBRARY_TYPE) {
            chunk += table.getInt(chunk + 4);
        }
        // No library chunk means the file is left as it is.
        if (chunk == pkgEnd) {
            return;
        }

        int size = table.getInt(chunk + 4);
        ByteBuffer out = ByteBuffer.allocate(table.capacity() - size).order(ByteOrder.LITTLE_ENDIAN);
        // Copies the bytes before the chunk, then shifts everything after it back by size.
        out.put(table.array(), 0, chunk);
        out.put(table.array(), chunk + size, table.capacity() - chunk - size);
        // Both enclosing size fields shrink by the removed bytes, e.g. 0x1000 with a 0x20 chunk
        // becomes 0xFE0.
        out.putInt(4, table.getInt(4) - size);
        out.putInt(pkg + 4, table.getInt(pkg + 4) - size);
        Files.write(arsc, out.array());
    }
}
