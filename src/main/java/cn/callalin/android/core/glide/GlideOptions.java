package cn.callalin.android.core.glide;

import com.bumptech.glide.request.RequestOptions;

/** The request options that GlideRequests keeps. */
public class GlideOptions extends RequestOptions {
}
