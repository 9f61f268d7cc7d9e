/*
 * Deletes a batch of paths on an AsyncTask background thread, then passes one combined boolean to
 * the callback on the main thread.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread, then reports on the main thread whether all are gone.
 */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    interface DeleteCallback {
        void onComplete(boolean result);
    }

    private final DeleteCallback callback;

    FileDeleteTask(final DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(final String... paths) {
        boolean result = true;
        for (String path : paths) {
            final File file = new File(path);
            // A path with no file counts as deleted, so only a failed delete of an existing file
            // makes the result false, and later paths are still tried.
            if (file.exists() && !file.delete()) result = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        callback.onComplete(result);
    }
}
