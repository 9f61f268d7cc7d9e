/*
 * Exercises the audio cache service under Robolectric against a loopback HTTP server whose handler
 * counts requests, records the Accept header and can hold one response halfway through. Each test
 * sends service intents through Host.start or the service's own methods, then lets Host.pump run
 * every follow-up start, worker thread and broadcast before it checks the files on disk, the cache
 * state and the recorded broadcasts. The started and release latches are shared between a server
 * thread and the test thread. Host.install runs before each test, so every test gets a fresh
 * service and empty cache maps.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AudioCacheService with its workers (FileDownloader, AudioCacheSaver, AudioCacheLoader,
 * AudioCacheUpdater) run by the host, downloading from a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheWorkersTest {

    /**
     * Prefix, with its trailing dot, that every action, broadcast and extra name used here begins
     * with; actions() strips it off.
     */
    private static final String P = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.";
    /**
     * Every response carries these bytes, so a cached file can be compared byte for byte; their
     * length is also the declared Content-Length, even on the slow path.
     */
    private static final byte[] BODY = "ID3 some audio bytes".getBytes();

    /**
     * Number of requests the server has seen; a second DOWNLOAD leaving this at 1 shows the file
     * came from the cache.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Opened once the slow handler has flushed its first 4 bytes, so the test knows the download
     * is running before it cancels.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    /**
     * Holds the slow handler mid-response until the test or tearDown counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Volatile because the server pool thread writes it and the test thread reads it; it holds
     * only the latest request's Accept header.
     */
    private volatile String accept;
    private ExecutorService pool;
    private HttpServer server;
    private AudioCacheService service;

    @Before
    public void setUp() throws IOException {
        pool = Executors.newCachedThreadPool();
        // Port 0 lets the system pick a free port; url() reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // On a cached pool a held /slow.mp3 response ties up only its own thread, so other
        // requests are still answered.
        server.setExecutor(pool);
        server.start();
        service = Host.install();
    }

    @After
    public void tearDown() {
        // Released before the stop so a handler still waiting does not sit out its ten-second
        // timeout after the test.
        release.countDown();
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * Serves BODY as audio; /page.mp3 as a web page; /slow.mp3 stops after 4 bytes until released.
     */
    private void serve(final HttpExchange exchange) throws IOException {
        hits.incrementAndGet();
        accept = exchange.getRequestHeaders().getFirst("Accept");
        final String path = exchange.getRequestURI().getPath();
        // /page.mp3 keeps an .mp3 name but is sent as HTML, so the test can show that the content
        // type, not the extension, decides.
        exchange.getResponseHeaders().set("Content-Type",
                path.equals("/page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
        // The full length is declared even on the slow path, so a cut-off slow body reads as an
        // incomplete download rather than a complete short one.
        exchange.sendResponseHeaders(200, BODY.length);
        final OutputStream out = exchange.getResponseBody();
        int sent = 0;
        if (path.equals("/slow.mp3")) {
            out.write(BODY, 0, 4);
            out.flush();
            sent = 4;
            started.countDown();
            try {
                // The wait is bounded, so a test that never releases still ends.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        // For every other path sent is 0 and the whole body goes out here; for /slow.mp3 this
        // sends the remaining bytes after the 4 already sent.
        out.write(BODY, sent, BODY.length - sent);
        out.close();
    }

    private String url(final String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static Intent cacheIntent(final String action) {
        // The explicit component lets Host.start find the service class to deliver the intent to.
        return new Intent(P + "AudioCache.action." + action, null, Host.app(), AudioCacheService.class);
    }

    private static List<String> actions(final List<Intent> intents) {
        final List<String> result = new ArrayList<>();
        // For example, the prefix plus "AudioCache.broadcast.DOWNLOADED" becomes
        // "AudioCache.broadcast.DOWNLOADED".
        for (Intent intent : intents) result.add(intent.getAction().substring(P.length()));
        return result;
    }

    /**
     * Downloads /a.mp3, saves the cache under the name, ends the service and starts a new one.
     */
    private String saveAndRestart(final String name) {
        final String url = url("/a.mp3");
        // download only asks for a service start; pump then runs the download and the starts that
        // follow from it.
        service.download(url);
        Host.pump();
        // SAVE_CACHE writes the current cache under the given file name in the app's files.
        Host.start(cacheIntent("SAVE_CACHE").putExtra(P + "extra.FILENAME", name));
        Host.pump();
        // install destroys the old service and clears the static cache maps, so the new service
        // starts empty and must load the saved file to see the download.
        service = Host.install();
        return url;
    }

    @Test
    public void downloadsOnceThenFindsTheFileInTheCache() throws IOException {
        final String url = url("/a.mp3");
        final List<Intent> got = Host.record(P + "AudioCache.broadcast.DOWNLOADED",
                P + "AudioCache.broadcast.ALREADY_IN_CACHE");
        final Intent download = cacheIntent("DOWNLOAD").putExtra(P + "extra.FROM_URI", url);
        Host.start(download);
        Host.pump();
        assertArrayEquals(BODY, Files.readAllBytes(new File(service.getCachedPath(url)).toPath()));
        assertTrue(service.isCached(url));
        assertEquals("audio/*", accept);
        // Once its queued work is done, the service has left the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());

        // The same intent again: it must be answered from the cache, with no second request and an
        // ALREADY_IN_CACHE broadcast.
        Host.start(download);
        Host.pump();
        assertEquals(1, hits.get());
        assertEquals(Arrays.asList("AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.ALREADY_IN_CACHE"),
                actions(got));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void cancelStopsARunningDownloadAndRemovesItsFile() throws InterruptedException {
        final String url = url("/slow.mp3");
        final List<Intent> got = Host.record(P + "FileDownloader.broadcast.DOWNLOADED",
                P + "FileDownloader.broadcast.CANCELLED");
        service.download(url);
        // The download's start intent is delivered by hand rather than through Host.pump, which
        // idles the worker looper and so would wait until the held response finishes.
        Host.start(shadowOf(Host.app()).getNextStartedService());
        // The first 4 bytes have arrived, so the download is in progress when the cancel is sent.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        service.cancelDownload(url);
        // The cancel also arrives as a start intent, carrying a TIMESTAMP extra that is read
        // further down.
        final Intent cancel = shadowOf(Host.app()).getNextStartedService();
        Host.start(cancel);
        // The rest of the body is released only after the cancel is delivered, so the download
        // sees the cancel before it can complete.
        release.countDown();
        Host.pump();
        assertEquals(Arrays.asList("FileDownloader.broadcast.CANCELLED"), actions(got));
        // The partly written file does not stay in the cache.
        assertFalse(new File(service.getCachedPath(url)).exists());
        assertTrue(shadowOf(service).isForegroundStopped());

        // A request made after the cancel is not cancelled by it
        final long cancelTime = cancel.getLongExtra(P + "extra.TIMESTAMP", 0);
        while (System.currentTimeMillis() <= cancelTime) Thread.yield();
        // The loop above makes this request's time strictly later than the cancel's TIMESTAMP.
        service.download(url);
        Host.pump();
        // Index 1, because index 0 is the earlier CANCELLED broadcast.
        assertEquals("FileDownloader.broadcast.DOWNLOADED", actions(got).get(1));
    }

    @Test
    public void deletesACachedFileAndRefusesAWebPage() {
        final String url = url("/a.mp3");
        final String page = url("/page.mp3");
        final List<Intent> got = Host.record(P + "AudioCache.broadcast.DELETED", P + "AudioCache.broadcast.ERROR");
        service.download(url);
        Host.pump();
        final File file = new File(service.getCachedPath(url));
        assertTrue(file.exists());
        // DELETE removes both the file and the cached flag for that URL.
        Host.start(cacheIntent("DELETE").putExtra(P + "extra.FROM_URI", url));
        Host.pump();
        assertFalse(file.exists());
        assertFalse(service.isCached(url));

        // The server answers /page.mp3 with status 200, but its text/html type makes the download
        // end in ERROR and leaves no file.
        service.download(page);
        Host.pump();
        assertEquals(Arrays.asList("AudioCache.broadcast.DELETED", "AudioCache.broadcast.ERROR"), actions(got));
        assertFalse(new File(service.getCachedPath(page)).exists());
        assertEquals(CacheItem.CacheStatus.ERROR, service.getCacheItem(page).status);
    }

    @Test
    public void aSavedCacheComesBackInANewService() throws IOException {
        final String url = saveAndRestart("saved");
        final String queued = url("/b.mp3");
        // An entry made in the new, empty cache before the saved one is loaded.
        service.setItemStatus(queued, CacheItem.CacheStatus.QUEUED);
        final List<Intent> got = Host.record(P + "AudioCache.broadcast.LOADED");
        // selectFile switches the service to the "saved" file and loads it, giving one LOADED
        // broadcast.
        service.selectFile("saved");
        Host.pump();
        assertEquals(1, got.size());
        assertTrue(service.isCached(url));
        // Loading adds the saved entries without dropping the QUEUED entry already present.
        assertTrue(service.containsItem(queued));
        assertArrayEquals(BODY, Files.readAllBytes(new File(service.getCachedPath(url)).toPath()));
    }

    @Test
    public void requestLoadMergesAnotherCacheFileAndDeletesIt() {
        final String a = saveAndRestart("other");
        final String b = url("/b.mp3");
        // b is downloaded into the new service's cache before the other file is merged in.
        service.download(b);
        Host.pump();
        final List<Intent> got = Host.record(P + "AudioCache.broadcast.LOADED");
        // requestLoad merges the "other" file into the current cache and then deletes that file.
        service.requestLoad("other");
        Host.pump();
        assertEquals(1, got.size());
        assertTrue(service.isCached(a));
        assertTrue(service.isCached(b));
        assertFalse(Host.app().getFileStreamPath("other").exists());

        // With the file gone, a second request starts no service at all.
        service.requestLoad("other");
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void aDownloadForAnEarlierCacheFileIsRecordedInThatFile() throws IOException {
        final String url = url("/c.mp3");
        final List<Intent> got = Host.record(P + "AudioCache.broadcast.DOWNLOADED");
        // "old" becomes the current cache file before the download is asked for.
        service.selectFile("old");
        Host.pump();
        service.download(url);
        // The switch to "new" is queued before pump runs the download, so the download finishes
        // after the switch.
        service.selectFile("new");
        Host.pump();
        // The "old" file is read into a separate map to see what was recorded in it.
        final AudioCacheMap old = new AudioCacheMap(10, null);
        try (InputStream in = Host.app().openFileInput("old")) {
            old.read(in);
        }
        assertTrue(old.isCached(url));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, old.getStatus(url));
        assertTrue(new File(old.getPath(url)).exists());
        assertEquals(1, got.size());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
