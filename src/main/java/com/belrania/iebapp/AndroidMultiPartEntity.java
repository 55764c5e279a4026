/*
 * Wraps an HttpMime multipart entity so that writing the body reports a running byte count.
 * writeTo wraps the target stream in a CountingOutputStream, which forwards each write and then
 * passes the cumulative total to the listener. Callbacks run on whatever thread performs the
 * write, and a null listener fails on the first write.
 */
package com.belrania.iebapp;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * An entity that contains all pieces of a multipart message, which emulates a progress listener
 */
public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public AndroidMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public AndroidMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // Each writeTo call gets a new counting stream, so the count starts again at zero on each
        // write of the entity.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    /**
     * Overriding the array form keeps bulk writes whole; FilterOutputStream's default would split
     * them into single-byte writes.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The count is raised only after the underlying write returns, so a failed write
            // reports nothing. Writes of 4096 and then 100 bytes report 4096 and then 4196.
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }

    }

    /**
     * Receives running totals, not per-write increments.
     */
    public interface ProgressListener {

        void transferred(long num);

    }

}
