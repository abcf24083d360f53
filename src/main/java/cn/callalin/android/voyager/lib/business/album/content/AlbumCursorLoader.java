/*
 * Runs the album media query through the activity's support LoaderManager and hands each loaded
 * Cursor to the fragment's onCursorLoaded. The fragment is held only weakly. Both loader creation
 * and data delivery check that it is still alive, so the callbacks neither keep it in memory nor
 * call into a destroyed fragment.
 */
package cn.callalin.android.voyager.lib.business.album.content;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cn.callalin.android.voyager.lib.business.album.config.SourceMode;
import cn.callalin.android.voyager.lib.business.album.internal.loader.AlbumLoader;

import java.lang.ref.WeakReference;

public class AlbumCursorLoader {
    private LoaderManager loaderManager;
    private WeakReference<AlbumContentFragment> fragmentRef;
    private int loaderId;

    public int getLoaderId() {
        return loaderId;
    }

    public AlbumCursorLoader(AlbumContentFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        // getActivity() must be non-null here, so the fragment has to be attached when this is
        // constructed.
        this.loaderManager = fragment.getActivity().getSupportLoaderManager();
    }

    public void startLoading(final SourceMode sourceMode, final boolean lazyLoad) {
        LoaderManager.LoaderCallbacks callbacks = new LoaderManager.LoaderCallbacks() {

            @Override
            public void onLoadFinished(Loader loader, Object data) {
                deliverCursor(loader, (Cursor) data);
            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                AlbumContentFragment fragment = fragmentRef.get();
                if (fragment == null || fragment.isDestroyedOrDetached()) {
                    return null;
                }

                return AlbumLoader.newInstance(fragment.getContext(), sourceMode, lazyLoad);
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }

            public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
                AlbumContentFragment fragment = fragmentRef.get();
                if (fragment != null && !fragment.isDestroyedOrDetached()) {
                    fragment.onCursorLoaded(cursor);
                }
            }
        };
        // Loader id 1 is fixed. If a loader with that id already exists, initLoader reuses it and
        // its data, so a later call's sourceMode and lazyLoad do not take effect.
        loaderManager.initLoader(1, null, callbacks);
    }
}
