package cn.callalin.android.album.library.activity;
public class SelectImageActivity extends android.app.Activity {}
