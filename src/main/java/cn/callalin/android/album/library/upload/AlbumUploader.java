package cn.callalin.android.album.library.upload;
public class AlbumUploader { public static void upload(String token) {} }
