/*
 * Loads an image from a string URL through Glide, either into an ImageView or, when no view is
 * given, as a preload, and reports the outcome through an IServiceCallback. load checks its
 * arguments and builds the request. When radius is positive, it chains a center crop and then
 * rounded corners. loadReal then sets the placeholder and error images, attaches the listener and
 * starts the request. The two nested transformations are the ones load chains.
 */
package com.tencent.grobot.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.grobot.core.IServiceCallback;

public class ImageLoader {

    /**
     * Only String models are loaded; any other non-null object does nothing and the callback is
     * never invoked. radius is in dp and is converted to pixels inside GlideRoundTransform.
     * holderObj and errorObj may each be a Drawable, an Integer resource id or null.
     */
    public static void load(Context context, Object object, Object holderObj, Object errorObj, int radius, final ImageView imageView, final IServiceCallback callback) {
        if (context == null || object == null) {
            //不能静默crash掉
            throw new IllegalArgumentException("ImageBridge has illegal argument!!");
        }
        if (object instanceof String) {
            //图片加载
            String url = (String) object;
            DrawableRequestBuilder<String> builder;
            // Transforms run in the listed order, so the image is first cropped to fill the target
            // size and only then rounded; rounding first would let the crop cut the rounded
            // corners off.
            if (radius > 0) {
                builder = Glide.with(context).load(url).crossFade().transform(new CenterCrop(context), new GlideRoundTransform(context, radius));
            } else {
                builder = Glide.with(context).load(url);
            }
            loadReal(holderObj, errorObj, imageView, callback, builder);
        }
    }

    /**
     * Finishes configuring a builder that already holds the URL and any transforms, then starts
     * the request.
     */
    private static void loadReal(Object holderObj, Object errorObj, final ImageView imageView, final IServiceCallback callback, DrawableRequestBuilder builder) {
        // A holder of any type other than Drawable or Integer leaves the placeholder as it was,
        // while a null holder explicitly clears it.
        if (holderObj != null){
            if (holderObj instanceof Drawable){
                builder.placeholder((Drawable)holderObj);
            }else if (holderObj instanceof Integer){
                builder.placeholder((Integer)holderObj);
            }
        }else {
            builder.placeholder(null);
        }

        // Unlike the placeholder, a null or unsupported error object sets nothing on the builder.
        if (errorObj != null){
            if (errorObj instanceof Drawable){
                builder.error((Drawable)errorObj);
            }else if (errorObj instanceof Integer){
                builder.error((Integer)errorObj);
            }
        }

        // Both methods return false, which under Glide's RequestListener contract leaves the event
        // unconsumed, so Glide still applies the error image or the loaded resource to the target
        // itself.
        RequestListener listener = new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                if (callback != null){
                    // Failure reports code -1 with the exception message, or a fixed text when no
                    // exception is passed; the result object is 0 because there is no resource.
                    callback.onResult(-1, e != null ? e.getMessage() : "image load error", 0);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (callback != null){
                    // Success reports code 0 and hands the loaded resource itself to the caller.
                    callback.onResult(0, "image load success", resource);
                }
                return false;
            }
        };

        builder.listener(listener);
        builder.dontAnimate();
        // Without a view, preload only fetches and caches the image, and the listener still
        // reports the outcome.
        if (imageView != null) {
            builder.into(imageView);
        } else {
            builder.preload();
        }
    }

    public static class GlideRoundTransform extends BitmapTransformation {
        // 圆角大小
        private float radius = 0f;

        public GlideRoundTransform(Context context, int dp) {
            super(context);
            // Converts dp to pixels with the system display density, not the passed context: 8 dp
            // at density 2.0 gives a 16 px radius.
            this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return roundCrop(pool, toTransform);
        }

        /**
         * Draws the source through a clamped BitmapShader into a same-size ARGB_8888 bitmap, taken
         * from the pool when one is available, so only pixels inside the rounded rectangle are
         * painted.
         */
        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id feeds Glide's cache key, so adding the rounded pixel radius keeps different
            // radii from sharing cached results; 16.4 px gives a suffix of 16.
            return GlideRoundTransform.class.getName() + Math.round(radius);
        }
    }

    public static class CenterCrop extends BitmapTransformation {
        public CenterCrop(Context context) {
            super(context);
        }

        public CenterCrop(BitmapPool pool) {
            super(pool);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Keeps the source's pixel format, falling back to ARGB_8888 when getConfig returns
            // null.
            Bitmap.Config config =
                    toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap toReuse = pool.get(outWidth, outHeight, config);
            Bitmap transformed = TransformationUtils.centerCrop(toReuse, toTransform, outWidth, outHeight);
            // centerCrop can return a bitmap other than the pooled one. The unused pooled bitmap
            // is then handed back to the pool, or recycled if the pool refuses it, so it is not
            // leaked.
            if (toReuse != null && toReuse != transformed && !pool.put(toReuse)) {
                toReuse.recycle();
            }
            return transformed;
        }

        @Override
        public String getId() {
            // A fixed id lets every CenterCrop instance share cached results, since the output
            // depends only on the input and target size.
            return "CenterCrop.com.bumptech.glide.load.resource.bitmap";
        }
    }
}
