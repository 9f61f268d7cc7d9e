/*
 * Runs download requests one at a time on the IntentService worker thread; each request intent
 * carries a URL, a target path, a timestamp and options. Cancel intents are acted on earlier, in
 * onStartCommand on the main thread, which records a cancel time per URL in cancelTimes. The
 * worker checks that map before connecting and after every buffer read. Outcomes are sent as
 * CANCELLED, DOWNLOADED or ERROR broadcasts. A request that passes the first cancel check gets
 * DOWNLOADING first and may get PROGRESS broadcasts, and every broadcast copies the request's
 * extras.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads one file a request over HTTP(S) in a background thread and reports its progress with
 * local broadcasts, each carrying the request's extras. A cancel request for a URL stops its
 * running or queued download.
 */
public class FileDownloader extends IntentService {

    /**
     * A cancel intent carries FROM_URI and may carry TIMESTAMP; without TIMESTAMP its cancel time
     * is the moment it arrives.
     */
    private static final String ACTION_CANCEL = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.action.CANCEL";

    /**
     * Each broadcast carries all of the request's extras, so a receiver can match it to its
     * request by FROM_URI, TO_PATH or TIMESTAMP.
     */
    private static final String BROADCAST_DOWNLOADING = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.DOWNLOADING";
    private static final String BROADCAST_PROGRESS = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.PROGRESS";
    private static final String BROADCAST_DOWNLOADED = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.DOWNLOADED";
    private static final String BROADCAST_CANCELLED = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.CANCELLED";
    private static final String BROADCAST_ERROR = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.ERROR";

    /**
     * Keys shared by requests and broadcasts; PROGRESS_BYTES, TOTAL_BYTES and ERROR_MESSAGE are
     * added by this service to the broadcasts it sends.
     */
    private static final String EXTRA_FROM_URI = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TO_PATH";
    private static final String EXTRA_ACCEPT_HEADER = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.ACCEPT_HEADER";
    private static final String EXTRA_OVERWRITE = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.OVERWRITE";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.UNACCEPTABLE_MIME_TYPES";
    /**
     * A request with no TIMESTAMP reads as 0, so any recorded cancel for its URL applies to it.
     */
    private static final String EXTRA_TIMESTAMP = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TIMESTAMP";
    private static final String EXTRA_PROGRESS_BYTES = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TOTAL_BYTES";
    private static final String EXTRA_ERROR_MESSAGE = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.ERROR_MESSAGE";

    /**
     * PROGRESS is sent at most this often, so the download notification is not flooded.
     */
    private static final long PROGRESS_INTERVAL_MILLISECS = 500;

    /**
     * The time of the latest cancel request for each URL. Written on the main thread in
     * onStartCommand and read by the worker thread between reads.
     */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    /**
     * Set in onCreate, which runs before any intent is delivered, so send can always use it.
     */
    private LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        // IntentService gives this name to its worker thread.
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread as each intent arrives, so a cancel reaches the download that is
     * running now. The cancel intent is still queued; onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            final String url = intent.getStringExtra(EXTRA_FROM_URI);
            if (url != null) {
                // A later cancel for the same URL replaces the earlier time. With no TIMESTAMP the
                // cancel covers every request stamped up to now.
                cancelTimes.put(url, intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis()));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A cancel applies to the requests made up to its own time, not to later ones.
     */
    private boolean isCancelled(final String url, final long requestTime) {
        // Entries are never removed, so a cancel stays on record for the service's lifetime.
        // Example: a cancel at 1000 stops requests stamped 900 or 1000 but not one stamped 1100.
        final Long cancelTime = cancelTimes.get(url);
        return cancelTime != null && cancelTime >= requestTime;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Cancel intents were already handled in onStartCommand, and a null intent has nothing to
        // download.
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) return;

        final String url = intent.getStringExtra(EXTRA_FROM_URI);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final long requestTime = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        // A request cancelled while it waited in the queue gets CANCELLED only, never DOWNLOADING.
        if (isCancelled(url, requestTime)) {
            send(BROADCAST_CANCELLED, intent);
            return;
        }
        send(BROADCAST_DOWNLOADING, intent);

        // TO_PATH is required; new File throws NullPointerException on null.
        final File file = new File(toPath);
        // Stays false until the path is claimed or overwriting is allowed, so an IOException
        // before that leaves any file at toPath alone.
        boolean created = false;
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it is
            // reported as ERROR.
            connection = (HttpURLConnection) new URL(url).openConnection();
            final String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
            // Without the extra no Accept header is set and the connection's default is used.
            if (accept != null) connection.setRequestProperty("Accept", accept);

            // getResponseCode sends the request, so a network failure throws IOException here and
            // becomes an ERROR broadcast.
            final int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit, so 200 and 206 go on, while 301 or 404
            // ends in an ERROR whose message joins the code and the response message.
            if (code / 100 != 2) {
                sendError(intent, code + " " + connection.getResponseMessage());
                return;
            }

            // "text/html; charset=utf-8" is compared as "text/html"
            String type = connection.getContentType();
            if (type != null) {
                type = type.split(";")[0].trim().toLowerCase(Locale.US);
                // type is lower-cased and stripped of parameters, so the list must hold lower-case
                // bare types for contains to match; a missing Content-Type skips this check.
                final ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
                if (unacceptable != null && unacceptable.contains(type)) {
                    sendError(intent, "Unacceptable content type " + type);
                    return;
                }
            }

            // createNewFile claims the path at once, so an existing file is never replaced
            if (!intent.getBooleanExtra(EXTRA_OVERWRITE, false) && !file.createNewFile()) {
                sendError(intent, toPath + " already exists");
                return;
            }
            // Reached when the path was just created or overwriting was requested; with overwrite,
            // FileOutputStream below truncates any existing file.
            created = true;

            // getContentLength returns -1 when the length is unknown or above Integer.MAX_VALUE,
            // so PROGRESS may report TOTAL_BYTES as -1.
            final long totalBytes = connection.getContentLength();
            long progressBytes = 0;
            // The clock starts before the first read, so the first PROGRESS comes at least 500 ms
            // in, and a body that finishes sooner sends no PROGRESS at all.
            long lastProgressTime = System.currentTimeMillis();
            boolean cancelled = false;
            final byte[] buffer = new byte[8192];
            final InputStream in = connection.getInputStream();
            final OutputStream out = new FileOutputStream(file);
            try {
                int count;
                // The cancel check follows each read, so the bytes of the read that sees the
                // cancel are dropped, not written.
                while ((count = in.read(buffer)) != -1) {
                    if (isCancelled(url, requestTime)) {
                        cancelled = true;
                        break;
                    }
                    out.write(buffer, 0, count);
                    progressBytes += count;
                    final long now = System.currentTimeMillis();
                    // Example: with reads at 0, 300, 600 and 1300 ms after start, PROGRESS is sent
                    // at 600 and at 1300 only, each with the running byte count.
                    if (now - lastProgressTime >= PROGRESS_INTERVAL_MILLISECS) {
                        lastProgressTime = now;
                        // The progress extras go on the broadcast intent, and send puts them back
                        // on top of the request's extras.
                        final Intent progress = new Intent();
                        progress.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
                        progress.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
                        send(BROADCAST_PROGRESS, intent, progress);
                    }
                }
            } finally {
                // Both streams are closed even when a read or write throws, before the catch below
                // deletes the file.
                out.close();
                in.close();
            }

            if (cancelled) {
                // The partial file is removed, so no half-written download is left at toPath.
                file.delete();
                send(BROADCAST_CANCELLED, intent);
            } else {
                send(BROADCAST_DOWNLOADED, intent);
            }
        } catch (IOException e) {
            // Only a file this request created is removed
            if (created) file.delete();
            sendError(intent, e.toString());
        } finally {
            // Runs on every path, including the early returns after an HTTP or content-type error.
            if (connection != null) connection.disconnect();
        }
    }

    private void sendError(final Intent request, final String message) {
        final Intent error = new Intent();
        error.putExtra(EXTRA_ERROR_MESSAGE, message);
        send(BROADCAST_ERROR, request, error);
    }

    /**
     * An empty broadcast intent means only the request's extras are sent.
     */
    private void send(final String action, final Intent request) {
        send(action, request, new Intent());
    }

    /**
     * Broadcasts the action with all the request's extras and then those of the broadcast.
     */
    private void send(final String action, final Intent request, final Intent broadcast) {
        // The broadcast's own extras are saved first because replaceExtras discards them. Adding
        // them back afterwards lets them win over a request extra with the same key.
        final Bundle extras = broadcast.getExtras();
        broadcast.replaceExtras(request.getExtras());
        if (extras != null) broadcast.putExtras(extras);
        broadcast.setAction(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(broadcast);
    }
}
