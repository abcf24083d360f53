/*
 * Two-call contract shared by the album presenters; an implementation may leave either call empty.
 */
package cn.callalin.android.voyager.lib.business.album.presenter;

/**
 * 相册Presenter
 */
public interface AlbumPresenter {
    public void refresh();
    public void reset();
}
