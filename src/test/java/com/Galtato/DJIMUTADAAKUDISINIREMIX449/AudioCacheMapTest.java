/*
 * Tests the audio cache service and its AudioCacheMap under Robolectric. The cases cover lookups
 * and updates through the bound service, broadcast status changes and unique file naming. They
 * also cover least-recently-used eviction, merging of items when a cache file is selected, and
 * writing then reading a map. Broadcasts of an action are recorded into a list, and Host.idle runs
 * queued work before they are checked.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {

    private static final String PREFIX = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.";
    private static final String A = "http://host/a/song.mp3?id=1";
    private static final String B = "http://host/b.mp3";
    private static final String C = "http://host/c.mp3";

    /**
     * The cast holds only if onBind returns a ServiceBinder for AudioCacheService.
     */
    @SuppressWarnings("unchecked")
    private static AudioCacheService bind() {
        return ((ServiceBinder<AudioCacheService>) Host.install().onBind(new Intent())).getService();
    }

    /**
     * Creating a real file marks its name as taken, which drives the path numbering checked below;
     * the assertion fails if the file already exists.
     */
    private static File musicFile(final String name) throws IOException {
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    /**
     * CacheItem does not override equals, so items are compared field by field through this list.
     */
    private static List<Object> fields(final CacheItem item) {
        return Arrays.asList(item.url, item.path, item.size, item.status, item.cached);
    }

    @Test
    public void queriesAndUpdatesAnswerFromTheMapAndStatusChangesAreBroadcast() throws IOException {
        final AudioCacheService service = bind();
        final List<Intent> changes = Host.record(PREFIX + "AudioCache.broadcast.STATUS_CHANGE");
        service.selectFile("cache");
        final AudioCacheMap map = AudioCacheService.getCache("cache");
        assertFalse(service.containsItem(A) || service.isCached(A));
        // The concatenation is empty only if the path, the name and the item's url are all empty
        // strings for an unknown URL; a null would show as "null".
        assertEquals("", service.getCachedPath(A) + service.getFileNameFor(A) + service.getCacheItem(A).url);

        service.setItemStatus(A, CacheItem.CacheStatus.QUEUED);
        service.setItemSize(A, 42);
        service.setItemPersistent(A, true);
        // After these three calls the item exists and counts as cached.
        assertTrue(service.containsItem(A) && service.isCached(A));
        assertEquals(42, service.getCacheItem(A).size);
        service.updateItem(A, 7, CacheItem.CacheStatus.DOWNLOADED);
        assertEquals(7, service.getCacheItem(A).size);
        Host.idle();
        // Only the QUEUED and DOWNLOADED status changes are broadcast; the size and persistence
        // changes send nothing.
        assertEquals(2, changes.size());
        assertEquals(A, changes.get(1).getStringExtra(PREFIX + "extra.FILE"));
        assertEquals("QUEUED", changes.get(0).getStringExtra(PREFIX + "extra.STATUS"));
        assertEquals("DOWNLOADED", changes.get(1).getStringExtra(PREFIX + "extra.STATUS"));

        // A new path is named after the URL's file and taken by no file and no other item
        final String path = map.createPath(A);
        // The first path is the URL's file name without its query, song.mp3, in the public music
        // directory; musicFile then creates that file, so the name is taken.
        assertEquals(musicFile("song.mp3").getAbsolutePath(), path);
        map.setPath(B, map.createPath(A));
        // song.mp3 now exists on disk, so the next path puts -1 before the extension.
        assertEquals(new File(service.getCacheDirectory(), "song-1.mp3").getPath(), service.getCachedPath(B));
        // song-1.mp3 has no file but belongs to item B, so it is skipped too and -2 is chosen.
        assertEquals(new File(service.getCacheDirectory(), "song-2.mp3").getPath(), map.createPath(A));
        map.setPath(A, path);
        // Giving A back its first path shows that getFileNameFor returns the last segment of the
        // stored path.
        assertEquals(path, service.getCachedPath(A));
        assertEquals("song.mp3", service.getFileNameFor(A));
    }

    @Test
    public void addingPastTheLimitEvictsTheLeastRecentlyUsedItemAndDeletesItsFile() throws IOException {
        final AudioCacheService service = bind();
        // The limit of 2 means a third item forces one eviction.
        AudioCacheService.registerCache("small", new AudioCacheMap(2, null));
        service.selectFile("small");
        final List<Intent> deleted = Host.record(PREFIX + "AudioCache.broadcast.DELETED");
        final File file = musicFile("b.mp3");
        service.setItemStatus(A, CacheItem.CacheStatus.QUEUED);
        AudioCacheService.getCache("small").setPath(B, file.getPath());
        service.getCachedPath(A); // A is now used more recently than B
        // Adding C to a full map evicts B, the least recently used item. B's file is deleted, and
        // one DELETED broadcast carries B's URL and path.
        service.setItemStatus(C, CacheItem.CacheStatus.QUEUED);
        Host.idle();
        assertTrue(service.containsItem(A) && service.containsItem(C));
        assertFalse(service.containsItem(B) || file.exists());
        assertEquals(1, deleted.size());
        assertEquals(B, deleted.get(0).getStringExtra(PREFIX + "extra.FROM_URI"));
        assertEquals(file.getPath(), deleted.get(0).getStringExtra(PREFIX + "extra.TO_PATH"));
    }

    @Test
    public void selectingAFileMergesTheItemsCachedSoFarIntoItsMap() {
        final AudioCacheService service = bind();
        service.setItemStatus(A, CacheItem.CacheStatus.ERROR);
        service.setItemStatus(B, CacheItem.CacheStatus.DOWNLOADING);
        final AudioCacheMap stored = new AudioCacheMap(AudioCacheService.getMaxCacheSize(), null);
        stored.update(A, 5, CacheItem.CacheStatus.DOWNLOADED);
        AudioCacheService.registerCache("stored", stored);
        // The registered map's DOWNLOADED entry for A, with size 5, wins over the ERROR set
        // earlier. B is absent from that map, so it keeps DOWNLOADING.
        service.selectFile("stored");
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, service.getCacheItem(A).status);
        assertEquals(5, service.getCacheItem(A).size);
        assertEquals(CacheItem.CacheStatus.DOWNLOADING, service.getCacheItem(B).status);
    }

    @Test
    public void aWrittenMapIsReadBackEqualAndAStrangeStreamFails() throws IOException {
        final AudioCacheMap map = new AudioCacheMap(AudioCacheService.getMaxCacheSize(), null);
        map.update(A, 3, CacheItem.CacheStatus.DOWNLOADED);
        // A path with a non-ASCII letter, a space and quotes shows that write escapes the path and
        // read restores it exactly.
        map.setPath(A, "/music/s\u00f6ng \"1\".mp3");
        map.setCached(A, true);
        map.setStatus(B, CacheItem.CacheStatus.QUEUED);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        map.write(out);

        final AudioCacheMap read = new AudioCacheMap(AudioCacheService.getMaxCacheSize(), null);
        // C, set before the read, is still present afterwards, so read merges into the map rather
        // than clearing it.
        read.setStatus(C, CacheItem.CacheStatus.ERROR);
        read.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(fields(map.getItem(A)), fields(read.getItem(A)));
        assertEquals(fields(map.getItem(B)), fields(read.getItem(B)));
        assertTrue(read.contains(C));
        try {
            // Input that is not a written map must throw IOException rather than return quietly.
            read.read(new ByteArrayInputStream("<html>".getBytes()));
            fail("read a stream that is no cache");
        } catch (IOException expected) {
            // The loader reports it as ERROR
        }
    }
}
