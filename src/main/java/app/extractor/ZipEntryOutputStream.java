/*
 * Splits a byte stream of ZIP local entries into files under an output directory and reports the
 * other bytes to a ProgressCallback. Bytes may arrive in pieces of any size. While no entry is
 * active, ZipLocalHeaderParser consumes header bytes, and the entry it yields decides where the
 * following bytes go: to a new file, to onEntryData, or nowhere for directories. remainingBytes
 * and entryBytesWritten carry this position across write calls, so calls must come in stream
 * order.
 */
package app.extractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ZipEntryOutputStream extends OutputStream {
    public FileOutputStream fileOutput;
    public EntryResult currentEntry;
    /**
     * Bytes still owed to the current non-inline entry; when this and entryBytesWritten are both
     * zero, the next bytes start a header.
     */
    public long remainingBytes;
    /**
     * Set only for inline entries and never reset, so after an inline entry every later byte goes
     * to onEntryData and no further header is parsed.
     */
    public long entryBytesWritten;
    public final File outputDir;
    public final ProgressCallback progressCallback;
    public final ZipLocalHeaderParser entryParser = new ZipLocalHeaderParser();

    public ZipEntryOutputStream(File outputDir, ProgressCallback progressCallback) {
        this.outputDir = outputDir;
        this.progressCallback = progressCallback;
    }

    @Override // java.io.OutputStream
    public final void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override // java.io.OutputStream
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            // The previous entry is fully consumed, so the next bytes belong to a new header.
            if (this.remainingBytes == 0 && this.entryBytesWritten == 0) {
                ZipLocalHeaderParser parser = this.entryParser;
                int consumed = parser.feed(offset, length, buffer);
                // -1 means there is no complete header yet; both counters stay zero, so the next
                // write call tries the header again.
                if (consumed == -1) {
                    return;
                }
                int nextOffset = offset + consumed;
                int nextLength = length - consumed;
                EntryResult entry = parser.takeEntry();
                this.currentEntry = entry;
                // An inline entry's header bytes are reported once, and their length becomes the
                // starting position for the data that follows.
                if (entry.isInline) {
                    this.remainingBytes = 0L;
                    byte[] inlineData = entry.data;
                    this.progressCallback.onInlineEntry(inlineData.length, inlineData);
                    this.entryBytesWritten = this.currentEntry.data.length;
                } else if (entry.getType() == 0) {
                    EntryResult fileEntry = this.currentEntry;
                    if (fileEntry.getPath() == null || !fileEntry.getPath().endsWith("/")) {
                        this.progressCallback.onEntryHeader(this.currentEntry.data);
                        File file = new File(this.outputDir, this.currentEntry.name);
                        // Rejects names such as ../x that resolve outside outputDir, before any
                        // directory or file is created.
                        if (!isWithinOutputDir(file)) {
                            throw new IOException("Entry path is outside of the output directory: " + this.currentEntry.name);
                        }
                        file.getParentFile().mkdirs();
                        this.remainingBytes = this.currentEntry.size;
                        this.fileOutput = new FileOutputStream(file);
                    } else {
                        byte[] directoryData = fileEntry.data;
                        this.progressCallback.onInlineEntry(directoryData.length, directoryData);
                        this.remainingBytes = fileEntry.size;
                    }
                } else {
                    byte[] headerData = this.currentEntry.data;
                    this.progressCallback.onInlineEntry(headerData.length, headerData);
                    this.remainingBytes = this.currentEntry.size;
                }
                offset = nextOffset;
                length = nextLength;
            }
            EntryResult activeEntry = this.currentEntry;
            // Directory entries carry no data to copy.
            if (activeEntry.getPath() == null || !activeEntry.getPath().endsWith("/")) {
                int chunk = length;
                // Inline data takes the whole rest of the buffer; for example, with a 30-byte
                // header and a 100-byte write, onEntryData gets position 30 and entryBytesWritten
                // becomes 130.
                if (this.currentEntry.isInline) {
                    this.progressCallback.onEntryData(this.entryBytesWritten, buffer, offset, chunk);
                    this.entryBytesWritten += chunk;
                } else {
                    if (this.currentEntry.getType() == 0) {
                        // The chunk stops at the entry's end; for example, with 10 bytes remaining
                        // and 25 given, it writes 10, closes the file and leaves 15 bytes for the
                        // next header pass.
                        chunk = (int) Math.min(chunk, this.remainingBytes);
                        this.fileOutput.write(buffer, offset, chunk);
                        long remaining = this.remainingBytes - chunk;
                        this.remainingBytes = remaining;
                        if (remaining == 0) {
                            this.fileOutput.close();
                        }
                    } else {
                        chunk = (int) Math.min(chunk, this.remainingBytes);
                        EntryResult dataEntry = this.currentEntry;
                        long entryEnd = dataEntry.data.length + dataEntry.size;
                        long pending = this.remainingBytes;
                        // The position counts from the start of the header: a header of 30 bytes,
                        // a size of 100 and 60 remaining give 30 + 100 - 60 = 70.
                        long position = entryEnd - pending;
                        this.progressCallback.onEntryData(position, buffer, offset, chunk);
                        this.remainingBytes -= chunk;
                    }
                }
                offset += chunk;
                length -= chunk;
            }
        }
    }

    @Override // java.io.OutputStream
    public final void write(byte[] source) throws IOException {
        write(source, 0, source.length);
    }

    private boolean isWithinOutputDir(File file) throws IOException {
        String basePath = new File(this.outputDir, "").getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding the separator stops /out from accepting a sibling such as /outside. Canonical
        // paths resolve .. and symbolic links, and a name that resolves to outputDir itself is
        // rejected.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }
}
