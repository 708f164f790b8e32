/*
 * Draws a bitmap as a circle of a fixed pixel size. The constructor scales the bitmap to a
 * size-by-size square, ignoring its aspect ratio, and sets it as a clamped shader on an
 * anti-aliased Paint. draw fills a circle with that paint. Alpha and colour filter changes go to
 * the same Paint.
 */
package com.lenovo.lsf.lenovoid.ui.circle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable
{
  /**
   * The bitmap as passed in, not the scaled copy the shader uses.
   */
  private Bitmap bitmap;
  private Paint paint;
  private int size;

  public RoundedBitmapDrawable(Bitmap paramBitmap, int paramInt)
  {
    this.bitmap = paramBitmap;
    Bitmap localBitmap = Bitmap.createScaledBitmap(paramBitmap, paramInt, paramInt, false);
    Shader.TileMode localTileMode = Shader.TileMode.CLAMP;
    BitmapShader localBitmapShader = new BitmapShader(localBitmap, localTileMode, localTileMode);
    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.paint.setShader(localBitmapShader);
    this.size = paramInt;
  }

  public Bitmap getBitmap()
  {
    return this.bitmap;
  }

  public void draw(Canvas paramCanvas)
  {
    // Works in canvas coordinates and ignores getBounds; for size 100 the circle has centre (50,
    // 50) and radius 50.
    float f = this.size / 2.0F;
    paramCanvas.drawCircle(f, f, f, this.paint);
  }

  public int getIntrinsicHeight()
  {
    return this.size;
  }

  public int getIntrinsicWidth()
  {
    return this.size;
  }

  public int getOpacity()
  {
    // -3 is PixelFormat.TRANSLUCENT, because the area outside the circle stays transparent.
    return -3;
  }

  public void setAlpha(int paramInt)
  {
    this.paint.setAlpha(paramInt);
  }

  public void setColorFilter(ColorFilter paramColorFilter)
  {
    this.paint.setColorFilter(paramColorFilter);
  }
}
