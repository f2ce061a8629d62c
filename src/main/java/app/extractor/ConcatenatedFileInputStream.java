/*
 * Reads a sequence of files as one continuous byte stream. It keeps a single open FileInputStream
 * and moves to the next File from the enumeration whenever the current one reports end of data.
 * currentStream becomes null once the enumeration is exhausted, and both read methods treat that
 * as end of stream. The constructor opens the first file, so an empty enumeration gives a stream
 * that returns -1 at once.
 */
package app.extractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public final class ConcatenatedFileInputStream extends InputStream {
    public FileInputStream currentStream;
    public final Enumeration files;

    public ConcatenatedFileInputStream(Enumeration files) throws IOException {
        this.files = files;
        this.openNextFile();
    }

    /**
     * Closes the current stream before advancing, so at most one file handle is open; an
     * IOException from opening the next file propagates to the caller.
     */
    public final void openNextFile() throws IOException {
        FileInputStream currentStream = this.currentStream;
        if (currentStream != null) {
            currentStream.close();
        }

        if (this.files.hasMoreElements()) {
            File file = (File) this.files.nextElement();
            this.currentStream = new FileInputStream(file);
        } else {
            this.currentStream = null;
        }

    }

    @Override
    public final void close() throws IOException {
        super.close();
        final  FileInputStream currentStream = this.currentStream;

        if (currentStream != null) {
            currentStream.close();
            this.currentStream = null;
            return;
        }

    }

    @Override
    public final int read() throws IOException {
        // Loops so that an empty file in the middle is skipped instead of being reported as end of
        // stream.
        while (true) {
            FileInputStream stream = this.currentStream;
            if (stream == null) {
                return -1;
            }

            int value = stream.read();
            if (value != -1) {
                return value;
            }

            this.openNextFile();
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        FileInputStream currentStream = this.currentStream;
        if (currentStream == null) {
            return -1;
        }

        buffer.getClass();

        // Check if the range is valid for the array
        if ((offset | length) < 0 ||
            length > buffer.length - offset) {
            throw new IndexOutOfBoundsException();
        }

        if (length != 0) {
            FileInputStream stream;

            // Moves on to the next file whenever a read returns -1 or 0, so -1 is returned only
            // after the last file is exhausted.
            do {
                stream = this.currentStream;
                int count = stream.read(buffer, offset, length);
                if (count > 0) {
                    return count;
                }

                this.openNextFile();
            } while (this.currentStream!= null);

            return -1;
        } else {
            return 0;
        }
    }
}
