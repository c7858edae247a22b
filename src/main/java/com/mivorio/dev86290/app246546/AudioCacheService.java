/*
 * Keeps an in-memory map of cached audio items keyed by source URL and drives background services
 * that download files, save the map to a file and load it back. Its CacheStore methods delegate to
 * the current map and fall back to fixed values once the map is null after onDestroy. onCreate
 * registers three receivers that write results back into its fields: saveCache and loadCache set a
 * busy flag and a file name before starting a worker, and the matching receiver clears them when a
 * reply with that name arrives. requestPlayback links saving and loading through pendingFileName.
 */
package com.mivorio.dev86290.app246546;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {

    /**
     * Name of the cache file whose contents are in cache; empty until the loader receiver accepts
     * a LOADED reply, and read by onDestroy and requestPlayback to decide what to save.
     */
    String loadedFileName = "";
    /**
     * Cache file requested by requestPlayback while the current one is being saved;
     * AudioCacheSaverReceiver loads it once the save ends, and "" means nothing is waiting.
     */
    String pendingFileName = "";

    /**
     * Current map, replaced wholesale by the loader receiver and set to null in onDestroy, which
     * is why each delegate below checks for null.
     */
    CacheStore cache = new AudioCacheMap();
    CacheListener listener;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    private final Handler mHandler = new Handler();

    /**
     * True from saveCache until the saver receiver accepts a reply; savingFileName is the name
     * such a reply must carry.
     */
    boolean saving;
    String savingFileName;

    /**
     * Same pairing as saving and savingFileName, but for the loader and its receiver.
     */
    boolean loading;
    String loadingFileName;

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setItemPosition(String url, int position) {
        // The setters do nothing when cache is null, which is the case after onDestroy.
        if (cache != null) {
            cache.setItemPosition(url, position);
        }
    }

    @Override
    public final void setItemProgress(String url, int progress, CacheStatus status) {
        if (cache != null) {
            cache.setItemProgress(url, progress, status);
        }
    }

    @Override
    public final void setItemStatus(String url, CacheStatus status) {
        if (cache != null) {
            cache.setItemStatus(url, status);
        }
    }

    @Override
    public final void setItemPath(String url, String path) {
        if (cache != null) {
            cache.setItemPath(url, path);
        }
    }

    @Override
    public final void setItemDownloaded(String url, boolean downloaded) {
        if (cache != null) {
            cache.setItemDownloaded(url, downloaded);
        }
    }

    @Override
    public final boolean hasItem(String url) {
        return (cache != null) && cache.hasItem(url);
    }

    @Override
    public final boolean isCached(String url) {
        return (cache != null) && cache.isCached(url);
    }

    @Override
    public final int getItemPosition(String url) {
        // The fallbacks here and in the getters below (-1, CacheStatus.NONE, "",
        // CacheItem.empty()) are used only when cache is null; otherwise the map's answer is
        // returned unchanged.
        return (cache != null) ? cache.getItemPosition(url) : -1;
    }

    @Override
    public final CacheStatus getItemStatus(String url) {
        return (cache != null) ? cache.getItemStatus(url) : CacheStatus.NONE;
    }

    @Override
    public final String getItemPath(String url) {
        return (cache != null) ? cache.getItemPath(url) : "";
    }

    @Override
    public final String getItemFileName(String url) {
        return (cache != null) ? cache.getItemFileName(url) : "";
    }

    @Override
    public final CacheItem getItem(String url) {
        return (cache != null) ? cache.getItem(url) : CacheItem.empty();
    }

    @Override
    public final String createItemPath(String url) {
        return (cache != null) ? cache.createItemPath(url) : "";
    }

    @Override
    public final String getCacheFolder() {
        return (cache != null) ? cache.getCacheFolder() : "";
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service instance.
        return new ServiceBinder(this);
    }

    /**
     * Returning true makes the system call onRebind, not onBind, when clients bind again after all
     * had unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // allow rebind
        return true;
    }

    @Override
    public void onCreate() {
        // create a fresh map if there is none or only the empty one
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }

        // The service's own listener goes on whichever map is current at creation; a map later
        // taken from the loader gets a CacheLoadListener instead.
        cache.setListener (new CacheServiceListener(this));

        // Register for FileDownloader broadcasts
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246546.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app246546.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev86290.app246546.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app246546.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver !=  null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        // Register for AudioCacheSaver broadcasts
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246546.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev86290.app246546.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app246546.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // Busy state is reset as the receiver is registered, so no earlier saving flag or
                // name survives into a new service instance.
                saving = false;
                savingFileName = "";
            }
        }

        // Register for AudioCacheLoader broadcasts
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app246546.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app246546.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app246546.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from TIRAMISU on and keeps broadcasts from other apps out
        // of these receivers; older versions use the two-argument call, which has no export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregister for FileDownloader broadcasts
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        // Unregister for AudioCacheSaver broadcasts
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }

        // Unregister for AudioCacheLoader broadcasts
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        // Save map
        saveCache(loadedFileName);

        // Release references
        if (cache != null) {
            // The listener must be cleared while the field still holds the map, because once it is
            // nulled this service has no reference left to reach it.
            cache.setListener(null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // hook which intent was started
        final String action = intent.getAction();
        // Every action ends with START_NOT_STICKY, so if the system kills the service it is not
        // recreated unless new start intents are pending.
        if (action.equals("com.mivorio.dev86290.app246546.AudioCache.action.START")) {

            // nothing to do besides starting the service
            return START_NOT_STICKY;

        } else if (action.equals("com.mivorio.dev86290.app246546.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILENAME");
            // A missing or empty name falls back to one fixed default file, the same for
            // SAVE_CACHE and LOAD_CACHE, so a save and a later load without names use the same
            // file.
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.mivorio.dev86290.app246546_cache.dat";
            }
            saveCache(fileName);
        } else if (action.equals("com.mivorio.dev86290.app246546.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.mivorio.dev86290.app246546_cache.dat";
            }
            loadCache(fileName);
        } else if (action.equals("com.mivorio.dev86290.app246546.AudioCache.action.SET_ITEM")) {
            // not handled
        } else if (action.equals("com.mivorio.dev86290.app246546.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
            boolean overWrite = intent.getBooleanExtra("com.mivorio.dev86290.app246546.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", false);
            // Missing booleans default to false; a missing FROM_URI arrives as null, which
            // startDownload rejects and returns false for.
            startDownload(fromUri, overWrite, autoPlay);
        } else if (action.equals("com.mivorio.dev86290.app246546.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246546.extra.FROM_URI");
            // A missing FROM_URI gives null here as well, which deleteItem rejects before touching
            // the map.
            deleteItem(fromUri);
         }

        return START_NOT_STICKY;
    }

    /**
     * Starts the saver unless the same name is already being saved; e.g. two quick saves of
     * "a.dat" start one worker, while a save of "b.dat" during it starts another and takes over
     * savingFileName, so the later reply for "a.dat" is ignored.
     */
    final void saveCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null) {
            if (!fileName.equals(savingFileName)) {
                Intent saver = new Intent(this, AudioCacheSaver.class);

                // The map object itself travels in the intent; the cast needs cache to be an
                // AudioCacheMap and throws ClassCastException for any other CacheStore.
                saver.putExtra("com.mivorio.dev86290.app246546.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                saver.putExtra("com.mivorio.dev86290.app246546.extra.FILENAME", fileName);
                saving = true;
                savingFileName = fileName;
                startService(saver);
            }
        }
    }

    /**
     * Same duplicate rule as saveCache, keyed on loadingFileName; it does not look at saving, so a
     * direct call can start a load while a save is still running.
     */
    final void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null) {
            if (!fileName.equals(loadingFileName)) {
                Intent loader = new Intent(this, AudioCacheLoader.class);
                loader.putExtra("com.mivorio.dev86290.app246546.extra.FILENAME", fileName);
                loading = true;
                loadingFileName = fileName;
                startService(loader);
                // A pending request for this same name is now being served, so it is dropped to
                // keep the saver receiver from starting the load a second time.
                if (fileName.equals(pendingFileName)) {
                    pendingFileName = "";
                }
            }
        }
    }

    /**
     * Decides by loadedFileName: with nothing loaded, requestPlayback("b.dat") loads at once; with
     * "a.dat" loaded it records "b.dat" as pending and saves "a.dat", and the saver receiver
     * starts the load once the save ends; with "b.dat" already loaded it only clears any pending
     * request.
     */
    public final void requestPlayback(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (loadedFileName == null || loadedFileName.length() == 0) {
                // nothing loaded yet: load the requested cache directly
                loadCache(fileName);
            } else if (!fileName.equals(loadedFileName)) {
                // save previously loaded cache data, then load the requested one
                pendingFileName = fileName;
                saveCache(loadedFileName);
            } else {
                // requested cache is already loaded
                pendingFileName = "";
            }
        }
    }

    /**
     * Only an item in DOWNLOADING gets a cancel request; QUEUED, NONE and every other status leave
     * this method without effect.
     */
    public final void cancelDownload(String fromUri) {

        if (cache != null && fromUri != null && fromUri.length() > 0) {
            CacheStatus status = cache.getItemStatus(fromUri);
            if (status == CacheStatus.QUEUED) {
                // queued downloads are not cancelled here
            } else if (status == CacheStatus.DOWNLOADING) {
                 Intent cancelIntent = new Intent("com.mivorio.dev86290.app246546.FileDownloader.action.CANCEL");
                cancelIntent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", fromUri);
                startService(cancelIntent);
            }
        }
    }

    /**
     * Returns true when the file is already on disk or a download was started, and false for a
     * null or empty URL, no map, or a disallowed NetworkPolicy. E.g. a cached item whose file
     * still exists, with overWrite false, becomes READY and gets an ALREADY_IN_CACHE broadcast; if
     * its file is gone, the method goes on to a fresh download.
     */
    public final boolean startDownload(String fromUri, boolean overWrite, boolean autoPlay) {

        if (cache != null && fromUri != null && fromUri.length() > 0) {

            if (!overWrite && cache.isCached(fromUri)) {
                String path = cache.getItemPath(fromUri);
                File file = new File(path);
                if (file.exists()) {
                    // mark as cached
                    cache.setItemStatus(fromUri, CacheStatus.READY);

                    // broadcast and return
                    Intent cachedIntent = new Intent();
                    cachedIntent.setAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.ALREADY_IN_CACHE");
                    cachedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    cachedIntent.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", fromUri);
                    cachedIntent.putExtra("com.mivorio.dev86290.app246546.extra.TO_PATH", path);
                    cachedIntent.putExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", autoPlay);
                    sendBroadcast(cachedIntent);
                    return true;
                }
            }

            // proceed only if the policy allows it
            if (NetworkPolicy.isAllowed()) {

                // mark as queued
                cache.setItemStatus(fromUri, CacheStatus.QUEUED);

                // ensure cache dir exists
                File folder = new File(cache.getCacheFolder()); // path without file name
                folder.mkdirs();

                // create path for new file
                String toPath = cache.createItemPath(fromUri);
                // The item now holds both its QUEUED status and its target path before the
                // downloader is started, so replies for this URL pass the receiver's hasItem
                // check.
                cache.setItemPath(fromUri, toPath);

                // create download intent
                // NOTE: the target path is read back from the cache map
                Intent download = new Intent(this, FileDownloader.class);
                download.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", fromUri);
                download.putExtra("com.mivorio.dev86290.app246546.extra.TO_PATH", cache.getItemPath(fromUri));
                download.putExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", autoPlay);
                // Along with the audio Accept header, the downloader gets text/html as the only
                // entry in its unacceptable MIME type list.
                download.putExtra("com.mivorio.dev86290.app246546.extra.ACCEPT_HEADER", "audio/*");
                download.putExtra("com.mivorio.dev86290.app246546.extra.OVERWRITE", false);
                ArrayList<String> mimes = new ArrayList<String>();
                mimes.add("text/html");
                download.putStringArrayListExtra("com.mivorio.dev86290.app246546.extra.UNACCEPTABLE_MIME_TYPES", mimes);
                startService(download);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true whenever the policy allows and the item is cached, even if its path is empty
     * and nothing is done; it returns false for bad input, no map, a refused policy or an item not
     * cached.
     */
    public final boolean deleteItem(String fromUri) {

        if (cache == null || fromUri == null || fromUri.length() <= 0) {
            return false;
        }

        // only if the policy allows it and the item is cached
        if (NetworkPolicy.isAllowed() && cache.isCached(fromUri)) {
            String path = cache.getItemPath(fromUri);
            if (path != null && path.length() > 0) {
                File file = new File(path);
                // An existing file is removed by a FileDeleteTask whose CacheDeleteCallback gets
                // the URL and path; a file that is already gone only has its item reset to not
                // downloaded and READY.
                if (file.exists()) {
                    // delete actual file
                    CacheDeleteCallback callback = new CacheDeleteCallback(this, fromUri, path);
                    FileDeleteTask deleteTask = new FileDeleteTask(callback);
                    deleteTask.execute(path);
                } else {
                    // mark as deleted
                    cache.setItemDownloaded(fromUri, false);
                    cache.setItemStatus(fromUri, CacheStatus.READY);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * The three error senders share one action, so one receiver filter catches all of them: this
     * one adds a message and puts the URL under FILE, broadcastError sends FILE as "", and
     * broadcastFileError passes its argument through as FILE.
     */
    final void broadcastErrorMessage(String fromUri, String msg) {
        Intent error = new Intent();
        error.setAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.mivorio.dev86290.app246546.extra.ERROR_MESSAGE", msg);
        error.putExtra("com.mivorio.dev86290.app246546.extra.FILE", fromUri);
        sendBroadcast(error);
    }

    final void broadcastError() {
        Intent error = new Intent();
        error.setAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.mivorio.dev86290.app246546.extra.FILE", "");
        sendBroadcast(error);
    }

    final void broadcastFileError(String fileName) {
        Intent error = new Intent();
        error.setAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.mivorio.dev86290.app246546.extra.FILE", fileName);
        sendBroadcast(error);
    }

    /**
     * Like every broadcast sent here, this is an implicit intent with CATEGORY_DEFAULT, so a
     * receiver's filter must include that category, as the filters built in onCreate do.
     */
    final void broadcastDownloading(String fromUri, String toPath) {
        // broadcast downloading intent
        Intent item = new Intent();
        item.setAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.DOWNLOADING");
        item.addCategory(Intent.CATEGORY_DEFAULT);
        item.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", fromUri);
        item.putExtra("com.mivorio.dev86290.app246546.extra.TO_PATH", toPath);
        sendBroadcast(item);
    }

    final void broadcastSaved(String fileName) {
        // broadcast saved intent for other receivers
        Intent saved = new Intent();
        saved.setAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.SAVED");
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra("com.mivorio.dev86290.app246546.extra.FILENAME", fileName);
        sendBroadcast(saved);
    }

    final void broadcastLoaded(String fileName) {
        // broadcast loaded intent for other receivers
        Intent loaded = new Intent();
        loaded.setAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.LOADED");
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra("com.mivorio.dev86290.app246546.extra.FILENAME", fileName);
        sendBroadcast(loaded);
    }

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
        // broadcast downloaded intent
        Intent item = new Intent();
        item.setAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.DOWNLOADED");
        item.addCategory(Intent.CATEGORY_DEFAULT);
        item.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", fromUri);
        item.putExtra("com.mivorio.dev86290.app246546.extra.TO_PATH", toPath);
        item.putExtra("com.mivorio.dev86290.app246546.extra.AUTOPLAY", autoPlay);
        sendBroadcast(item);
    }

    /**
     * Used for both cancelled loads and cancelled saves; only the file name extra tells them
     * apart.
     */
    final void broadcastCancelled(String fileName) {
        // broadcast cancelled intent
        Intent cancelled = new Intent();
        cancelled.setAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.CANCELLED");
        cancelled.addCategory(Intent.CATEGORY_DEFAULT);
        cancelled.putExtra("com.mivorio.dev86290.app246546.extra.FILENAME", fileName);
        sendBroadcast(cancelled);
    }

    final void broadcastStatusChange(String fromUri, CacheStatus status) {
        // broadcast status change intent
        Intent change = new Intent();
        change.setAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.STATUS_CHANGE");
        change.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as its enum constant name, which a receiver can turn back into a
        // CacheStatus with CacheStatus.valueOf.
        change.putExtra("com.mivorio.dev86290.app246546.extra.STATUS", status.name());
        change.putExtra("com.mivorio.dev86290.app246546.extra.FILE", fromUri);
        sendBroadcast(change);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        // broadcast deleted intent
        Intent item = new Intent();
        item.setAction("com.mivorio.dev86290.app246546.AudioCache.broadcast.DELETED");
        item.addCategory(Intent.CATEGORY_DEFAULT);
        item.putExtra("com.mivorio.dev86290.app246546.extra.FROM_URI", fromUri);
        item.putExtra("com.mivorio.dev86290.app246546.extra.TO_PATH", toPath);
        sendBroadcast(item);
    }
}
