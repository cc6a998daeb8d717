/*
 * Stream and file helpers built on one copy loop. copy moves bytes through a 512-byte buffer,
 * copyQuietly wraps it and closes both streams, and the file helpers open streams and pass them to
 * copyQuietly, so text and byte writes all end in writeStreamToPath. I/O errors during copying are
 * swallowed rather than thrown.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    public static void copy(InputStream inputStream, OutputStream outputStream)
            throws IOException {

        // Streams already buffered are used directly to avoid wrapping them twice.
        InputStream bis = (inputStream instanceof BufferedInputStream) ? inputStream
                : new BufferedInputStream(inputStream);

        OutputStream bos = (outputStream instanceof BufferedOutputStream) ? outputStream
                : new BufferedOutputStream(outputStream);

        byte[] buffer = new byte[512];
        int read = 0;
        while ((read = bis.read(buffer)) != -1) {
            bos.write(buffer, 0, read);
        }
        // Flushing pushes out bytes still held by the buffering wrapper; copy itself closes
        // neither stream.
        bos.flush();

    }

    public static void copyQuietly(InputStream inputStream, OutputStream outputStream) {
        try {
            copy(inputStream, outputStream);
        } catch (IOException e) {
            // do nothing
        } finally {
            // Both streams are closed even when copying fails, so callers must not reuse them
            // afterwards.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    public static String readText(File file, String charset) {
        // A missing path or a directory fails here with IllegalArgumentException before anything
        // is opened.
        if (!file.isFile()) {
            throw new IllegalArgumentException(file.getAbsolutePath() + " is not a File");
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            InputStream inputStream = new FileInputStream(file);
            copyQuietly(inputStream, outputStream);
            // An unknown charset name is rethrown unchecked; a read failure mid-copy just yields
            // the bytes read so far.
            return outputStream.toString(charset);
        } catch (FileNotFoundException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static void writeStreamToPath(String filePath, InputStream inputStream) {
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("filePath is empty");
        }
        File file = new File(filePath);
        final File parentFile = file.getAbsoluteFile().getParentFile();
        // Creates missing parent folders, then checks again, since mkdirs reports failure only by
        // its return value.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!parentFile.exists()) {
            throw new IllegalStateException("Can't create dir " + parentFile.getAbsolutePath());
        }
        // An open failure is thrown as IllegalStateException, as nothing could be written.
        try {
            // Opening truncates any existing file, so the copy replaces its contents rather than
            // appending.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            copyQuietly(inputStream, fileOutputStream);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("Can't write " + file.getAbsolutePath(), e);
        }
    }

    public static void writeBytesToPath(String filePath, byte[] bytes) {
        writeStreamToPath(filePath, new ByteArrayInputStream(bytes));
    }

    public static void writeBytesToFile(File file, byte[] bytes) {
        writeBytesToPath(file.getAbsolutePath(), bytes);
    }

    public static void writeText(File file, String text, String charset) {
        try {
            byte[] bytes = text.getBytes(charset);
            writeBytesToFile(file, bytes);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
