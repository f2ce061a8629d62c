/*
 * Parses a ZIP local file header incrementally from bytes fed in arbitrary pieces. It buffers the
 * fixed 30-byte part first, then the variable name and extra fields. feed returns -1 while more
 * bytes are needed and otherwise the count it consumed from the input. takeEntry returns the
 * parsed name, compressed size, method and raw header bytes, and resets state only when the whole
 * header was buffered.
 */
package app.extractor;

import java.util.Arrays;

public final class ZipLocalHeaderParser {
    public byte[] buffer = new byte[4096];
    public int filled = 0;
    public int fileNameLength = -1;
    public long headerSignature = -1L;
    public boolean invalidHeader = false;
    /**
     * Header length: 30 until the name and extra-field lengths are known, then 30 plus both.
     */
    public int headerEnd = 30;
    public long compressedSize = -1L;
    public int compressionMethod = -1;
    public String fileName = null;


    public final int feed(int offset, int length, byte[] data) {
        // 30 bytes is the fixed part of a local file header
        int headerRead = this.fill(30, offset, length, data);
        if (headerRead == -1) {
            return -1;
        } else {
            if (this.headerSignature == -1L) {
                byte[] header = this.buffer;
                // Builds a little-endian 32-bit value from two unsigned shorts, masked so it stays
                // non-negative in a long.
                headerSignature = (ByteReader.readUnsignedShort(header, 0) | ByteReader.readUnsignedShort(header, 2) << 16) & 4294967295L;
                // 0x04034b50: local file header signature
                if (headerSignature == 67324752L) {
                    invalidHeader = false;
                    byte[] sizeBytes = this.buffer;

                    compressedSize = (ByteReader.readUnsignedShort(sizeBytes, 18) |  ByteReader.readUnsignedShort(sizeBytes, 20) << 16) & 4294967295L;

                    compressionMethod = ByteReader.readUnsignedShort(this.buffer, 8);
                    fileNameLength = ByteReader.readUnsignedShort(this.buffer, 26);
                    byte[] extraBytes = this.buffer;

                    // Offsets 26 and 28 hold the name and extra-field lengths; for example, a name
                    // of 10 bytes and an extra field of 4 give an end of 44.
                    int end = ByteReader.readUnsignedShort(extraBytes, 28) + this.fileNameLength + 30;
                    headerEnd = end;
                    int newSize;

                    if (this.buffer.length < end) {
                        // Doubles from the current size until the header fits, e.g. 4096 grows to
                        // 8192 for an end of 5000.
                        for(newSize = this.buffer.length; newSize < end; newSize += newSize) {
                        }

                        this.buffer = Arrays.copyOf(this.buffer, newSize);
                    }
                } else {
                    // With a bad signature headerEnd stays 30, so only the fixed part is buffered
                    // and no name is read.
                    invalidHeader = true;
                }
            }

            // Continues in data right after the bytes used for the fixed part; headerRead is 0
            // when that part was already complete.
            int bodyRead = this.fill(this.headerEnd, offset + headerRead, length - headerRead, data);
            if (bodyRead == -1) {
                return -1;
            } else {
                // Counts only the bytes consumed by this call, so the caller can advance its input
                // by this amount.
                int total = headerRead + bodyRead;
                if (!this.invalidHeader && this.fileName == null) {
                    this.fileName = new String(this.buffer, 30, this.fileNameLength);
                }

                return total;
            }
        }
    }

    public final EntryResult takeEntry() {
        byte[] headerBytes;

        // The header is incomplete: returns what has been buffered with the partial flag set to
        // true, and keeps all state so later feeds can continue it.
        if (this.filled < this.headerEnd) {
            String name = this.fileName;


            long size = this.compressedSize;
            int method = this.compressionMethod;
            headerBytes = this.buffer;
            byte[] headerCopy = Arrays.copyOf(headerBytes, this.filled);
            return new EntryResult(name, size, method, true, this.invalidHeader, headerCopy);
        } else {
            String name = this.fileName;
            long size = this.compressedSize;
            int method = this.compressionMethod;
            headerBytes = this.buffer;
            byte[] headerCopy = Arrays.copyOf(headerBytes, this.headerEnd);
            EntryResult entryResult = new EntryResult(name, size, method, false, this.invalidHeader, headerCopy);
            this.filled = 0;
            this.fileNameLength = -1;
            this.headerSignature = -1L;
            this.invalidHeader = false;
            this.headerEnd = 30;
            this.compressedSize = -1L;
            this.compressionMethod = -1;
            this.fileName = null;
            return entryResult;
        }
    }

    public final int fill(int target, int offset, int length, byte[] data) {
        int current = this.filled;
        if (current < target) {
            // Copies no more than is needed to reach target; for example, with filled 20, target
            // 30 and length 50 it copies 10 bytes and returns 10.
            int count = Math.min(length, target - current);
            System.arraycopy(data, offset, this.buffer, this.filled, count);
            int newFilled = this.filled + count;
            this.filled = newFilled;
            if (newFilled < target) {
                return -1;
            }

            return count;
        } else {
            return 0;
        }
    }
}
