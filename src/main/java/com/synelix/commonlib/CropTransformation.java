/*
 * Turns a downloaded bitmap into a copy with rounded top corners and square bottom corners, inset
 * by margin on every side. transform paints a new ARGB_8888 bitmap of the same size through a
 * shader over the source. It draws a rounded rectangle and then a plain rectangle over its lower
 * part. The source is recycled and the copy returned. key() folds all three constructor values
 * into the cache key, so images transformed with different settings are cached apart.
 */
package com.synelix.commonlib;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners on the aligned side of the image by radius
 * pixels, inset by margin pixels.
 */
class CropTransformation implements Transformation {
    enum CropAlignment { TOP }

    private final int radius;
    private final int margin;
    private final CropAlignment alignment;

    CropTransformation(int radius, int margin, CropAlignment alignment) {
        this.radius = radius;
        this.margin = margin;
        this.alignment = alignment;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With CLAMP, any area outside the source repeats its edge pixels. In practice none is
        // reached, since output and source have the same size.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float right = width - margin;
        float bottom = height - margin;
        // TOP: a rounded rectangle, with its lower part drawn square again over the bottom corners
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // Starting radius pixels below the top edge, this repaints the lower part square, so only
        // the two upper corners stay round. With radius 8 and margin 4 on a 100 by 100 image, the
        // rounded box spans 4 to 96 and the square box covers y 12 to 96.
        canvas.drawRect(new RectF(margin, margin + radius, right, bottom), paint);
        // Picasso requires that the input be recycled whenever a transformation returns a
        // different bitmap.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "CropTransformation(radius=" + radius + ", margin=" + margin + ", alignment=" + alignment + ")";
    }
}
