/*
 * Streams remote files to a player through a loopback HTTP proxy and writes them to a cache
 * directory, naming each file by the MD5 of its URL plus the extension of its last path segment.
 * The constructor binds a socket and starts an accept loop on the shared pool, and each accepted
 * socket gets its own task in serve. serve answers from the cached file if it exists, otherwise it
 * streams from the origin through copy. preLoad uses the same copy with no client. copy writes to
 * a .download file and renames it only after reading to end of stream, so the final name appears
 * only after a read that finished.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A local proxy on 127.0.0.1 that plays a remote file while caching it. Once a file is cached
 * whole, getProxyUrl hands out the cached file itself. preLoad caches the start of a file ahead.
 */
public class HttpProxyCacheServer {
    private final File cacheDir;
    private final ServerSocket serverSocket;
    /**
     * A cached pool with no upper bound: one thread for the accept loop, one per connection and
     * one per preload.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        try {
            // Backlog 8 caps connections waiting to be accepted, and binding only the loopback
            // address keeps the proxy off other interfaces.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        executor.submit(this::acceptConnections);
        LogU.d("Proxy cache server started on port " + serverSocket.getLocalPort());
    }

    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            // UTF-8 is always supported, so this is not expected to run; if it did, the player
            // would go straight to the origin.
            return url;
        }
    }

    /**
     * Caches the first percents % of url in the background, unless it is cached already.
     */
    public void preLoad(String url, int percents) {
        if (cacheFile(url).exists()) return;
        executor.submit(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                long length = connection.getContentLengthLong();
                // An unknown length, or percents of 100 or more, means read to the end. Example:
                // 2,000,000 bytes at 30 gives a limit of 600,000. copy then stops at the limit
                // without seeing end of stream, so only the .download file remains and the preload
                // never counts as cached.
                long limit = percents >= 100 || length <= 0 ? Long.MAX_VALUE : length * percents / 100;
                try (InputStream in = connection.getInputStream()) {
                    // out is null, so bytes go only to the cache file.
                    long read = copy(in, null, url, limit);
                    LogU.d("Preloaded " + read + " bytes of " + url);
                }
            } catch (IOException e) {
                LogU.e("Error preloading " + url, e);
            }
        });
    }

    private void acceptConnections() {
        // Any accept error ends the loop for good, and no later requests are served.
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                // Each connection gets its own pool thread, so a long download does not block
                // accepting.
                executor.submit(() -> serve(socket));
            } catch (IOException e) {
                LogU.e("Error accepting connection", e);
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            // The request line looks like GET /<encoded url> HTTP/1.1. The header lines are read
            // and dropped up to the blank line; readLine also returns "" at end of stream, which
            // ends the loop.
            String requestLine = readLine(client.getInputStream());
            while (!readLine(client.getInputStream()).isEmpty()) {
                // headers are not needed
            }
            // Takes the second space-separated token without its leading slash. A malformed line
            // throws here and is caught below as a RuntimeException.
            String path = requestLine.split(" ")[1].substring(1);
            String url = URLDecoder.decode(path, "UTF-8");
            OutputStream out = client.getOutputStream();
            File cached = cacheFile(url);
            if (cached.exists()) {
                // Range requests are not handled: every answer is a 200 with the whole body from
                // byte 0.
                writeHeaders(out, cached.length());
                try (InputStream in = new FileInputStream(cached)) {
                    copy(in, out, null, Long.MAX_VALUE);
                }
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Headers go out before the body is read. A length of -1 from the origin leaves out
            // Content-Length, and Connection: close lets the client end the body when the socket
            // closes.
            writeHeaders(out, connection.getContentLengthLong());
            try (InputStream in = connection.getInputStream()) {
                // Passing url makes this same stream fill the cache while the client receives the
                // bytes.
                copy(in, out, url, Long.MAX_VALUE);
            }
        } catch (IOException | RuntimeException e) {
            LogU.e("Error processing request", e);
        }
    }

    /**
     * Copies up to limit bytes from in to out (if any), writing them to url's cache (if any). The
     * cache file takes its final name only when the whole source was read.
     */
    private long copy(InputStream in, OutputStream out, String url, long limit) throws IOException {
        // getProxyUrl, serve and preLoad test only the final name, so they ignore this temporary
        // name.
        File part = url == null ? null : new File(cacheFile(url).getPath() + ".download");
        long total = 0;
        boolean complete = false;
        // try-with-resources accepts a null resource and does not close it, so one path serves
        // both cached and uncached copies.
        try (OutputStream cache = part == null ? null : new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            while (total < limit) {
                // Asks for the smaller of the buffer size and the bytes left to the limit; that
                // value is at most 8192, so the int cast cannot overflow.
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, limit - total));
                // Only end of stream sets complete; stopping at the limit leaves it false.
                if (n == -1) {
                    complete = true;
                    break;
                }
                if (out != null) out.write(buffer, 0, n);
                if (cache != null) cache.write(buffer, 0, n);
                total += n;
            }
        }
        // By now the try block has closed the cache stream, so the whole file is on disk before
        // the rename. An exception above skips this step and leaves the .download file behind.
        if (part != null && complete && !part.renameTo(cacheFile(url))) {
            LogU.e("Error completing cache of " + url);
        }
        return total;
    }

    private static void writeHeaders(OutputStream out, long length) throws IOException {
        String headers = "HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nConnection: close\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "") + "\r\n";
        out.write(headers.getBytes(StandardCharsets.US_ASCII));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        // Reads one byte at a time so that nothing past the line is taken from the socket.
        // Carriage returns are dropped, and each byte becomes one char.
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private File cacheFile(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String extension = dot < 0 ? "" : path.substring(dot);
        return new File(cacheDir, md5(url) + extension);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, 32 characters in all. A negative byte prints
                // as its unsigned value, e.g. -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
