/*
 * No-op AlbumPresenter: refresh and reset do nothing, and it holds no state.
 */
package cn.callalin.android.voyager.lib.business.album.presenter;

/**
 *相册空Presenter
 */
public class EmptyAlbumPresenter implements AlbumPresenter {

    public EmptyAlbumPresenter() {

    }
    @Override
    public void refresh() {

    }

    @Override
    public void reset() {

    }
}
