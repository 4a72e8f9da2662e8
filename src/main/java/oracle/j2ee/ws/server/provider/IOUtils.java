package oracle.j2ee.ws.server.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

/**
 * Utility class for reading in
 * various objects
 */
public class IOUtils {

    /**
     * Two bytes, 13 and 10, in any ASCII-compatible default charset.
     */
    public static final byte[] CRLF = "\r\n".getBytes();


    /**
     * File URLs are read from disk. Otherwise one connection gives both the length and the
     * stream. A known length is read exactly, and an early end throws IOException.
     * An unknown length (-1) falls back to the growing-buffer read.
     */
    public static byte[] getContent(URL url) throws IOException {
        if (url.getProtocol().equals("file"))
            return getContent(new File(java.net.URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8")));
        int readThisTurn;
        int readSoFar = 0;
    
        java.net.URLConnection connection = url.openConnection();
        int contentLength = connection.getContentLength();
        InputStream in = connection.getInputStream();

        try {
            if (contentLength >= 0) {
                byte[] data = new byte[contentLength];

                while (readSoFar < contentLength) {
                    readThisTurn = in.read(data, readSoFar, contentLength - readSoFar);
                    if (readThisTurn < 0)
                        throw new IOException();
                    readSoFar += readThisTurn;
                }
                return data;
            } else {
                return getContent(in);
            }
        } finally {
            in.close();
        }
    }



    /**
     * Tries to decide if its a file or URL, and
     * gets the content based on that judgement.
     */
    public static byte[] getContent(String url_or_file) throws IOException {
        // Try to figure out if this is a url or file under Unix or Windows
        if (url_or_file.indexOf(":/") >= 0) {
            // A Windows path written with forward slashes, such as C:/dir/a.wsdl, also contains
            // ":/" and is taken as a URL.
            return getContent(new URL(url_or_file));
        } else {
            return getContent(new File(url_or_file));
        }
    }

    /**
     * Fills an array sized from file.length(). A null file throws IOException. Any failure during
     * reading is rethrown as an IOException carrying only the message.
     */
    public static byte[] getContent(File file) throws IOException {
        byte[] data = new byte[0];

        if (file == null) {
            throw new IOException("Invalid file (null)");
        } else if (((int) file.length()) == 0 && file.isDirectory()) {
            throw new IOException("The file was a directory");
        }


        InputStream in =
            new FileInputStream(file);

        try {
            if (in != null) {
                int BUFFER_SIZE = 1024;
                int index = 0;
                int bytesRead;
                int bytesToRead = BUFFER_SIZE;
                data = new byte[(int) file.length()];
                /* Make sure that we don't ask for more than the length
                 * of the content !
                 */
                if (bytesToRead > data.length)
                    bytesToRead = data.length;

                // Once the array is full, bytesToRead is 0. A read of zero bytes returns 0, which
                // ends the loop. An empty file ends it at once and returns an empty array.
                while ((bytesRead =
                        in.read(data, index, bytesToRead)) > 0) {
                    index += bytesRead;
                    /* Only read as many remaining length bytes in
                     * the content !
                     */
                    if (bytesToRead > (data.length - index))
                        bytesToRead = data.length - index;
                }
            }

        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                throw new IOException(ex.getMessage());
            }
        }

        return data;
    }

    /**
     * Uses a 10 KB buffer.
     */
    public static void pipe(InputStream in, OutputStream out) throws IOException {
        pipe(in, out, new byte[10 * 1024]);
    }


    /**
     * The buffer must hold at least one byte, since a zero-length read returns 0 and never reaches
     * end of stream. Neither stream is flushed or closed here.
     */
    public static void pipe(InputStream in, OutputStream out, byte buffer[]) throws IOException {
        int lengthRead;
        while ((lengthRead = in.read(buffer)) >= 0) {
            out.write(buffer, 0, lengthRead);
        }
    }

    /**
     * Uses a 64000-character buffer.
     */
    public static void pipe(Reader in, Writer out) throws IOException {
        pipe(in, out, new char[64000]);
    }


    public static void pipe(Reader in, Writer out, char buffer[]) throws IOException {
        int lengthRead;
        while ((lengthRead = in.read(buffer)) >= 0) {
            out.write(buffer, 0, lengthRead);
        }
    }

    /**
     * Reads to end of stream. The buffer doubles whenever fewer than 256 bytes stay free: 1024
     * grows to 2048 once 768 bytes are read, then to 4096 at 1792. The result is trimmed to the
     * bytes read.
     */
    public static byte[] getContent(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead = 0;
        int byteReadThisTurn;

        while (true) {
            byteReadThisTurn = in.read(buffer, bytesRead, buffer.length - bytesRead);
            if (byteReadThisTurn < 0) {
                if ((buffer.length) == bytesRead)
                    return buffer;
                byte[] response = new byte[bytesRead];
                System.arraycopy(buffer, 0, response, 0, bytesRead);
                return response;
            }
            bytesRead += byteReadThisTurn;
            if (bytesRead >= (buffer.length - 256)) {
                byte[] newBuffer = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, newBuffer, 0, bytesRead);
                buffer = newBuffer;
            }
        }
    }
}
