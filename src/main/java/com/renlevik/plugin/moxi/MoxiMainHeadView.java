/*
 * Draws six decorative drawables stacked in order, with later images painted over earlier ones.
 * onSizeChanged sets every image's bounds from the view's width and height, and onDraw only paints
 * them with those stored bounds. Each image keeps its intrinsic size and only its position depends
 * on the view. Until a size change has happened, the drawables keep their default empty bounds.
 */
package com.renlevik.plugin.moxi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class MoxiMainHeadView extends View {
  private final Drawable headerImage1;
  private final Drawable headerImage2;
  private final Drawable headerImage3;
  private final Drawable headerImage4;
  private final Drawable headerImage5;
  private final Drawable headerImage6;

  public MoxiMainHeadView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MoxiMainHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.headerImage1 = ContextCompat.getDrawable(context, R.drawable.moxi_main_header1);
    this.headerImage2 = ContextCompat.getDrawable(context, R.drawable.moxi_main_header2);
    this.headerImage3 = ContextCompat.getDrawable(context, R.drawable.moxi_main_header3);
    this.headerImage4 = ContextCompat.getDrawable(context, R.drawable.moxi_main_header4);
    this.headerImage5 = ContextCompat.getDrawable(context, R.drawable.moxi_main_header5);
    this.headerImage6 = ContextCompat.getDrawable(context, R.drawable.moxi_main_header6);
  }

  /**
   * No layout work happens here; the bounds come from the last onSizeChanged call.
   */
  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    this.headerImage1.draw(canvas);
    this.headerImage2.draw(canvas);
    this.headerImage3.draw(canvas);
    this.headerImage4.draw(canvas);
    this.headerImage5.draw(canvas);
    this.headerImage6.draw(canvas);
  }

  @Override
  protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // One Rect is reused: each image first resets it to its intrinsic size at the origin, then
    // shifts it by an offset.
    Rect rect = new Rect();
    this.setRectToIntrinsicSize(this.headerImage1, rect);
    // The first image stays at the top-left corner.
    this.headerImage1.setBounds(rect.left, rect.top, rect.right, rect.bottom);
    this.setRectToIntrinsicSize(this.headerImage2, rect);
    // For example, with w=600, h=300 and a 200x100 image, the offset is (100, 200), so the image
    // sits at left 100 with its bottom on the view's bottom edge.
    rect.offset(w / 6, h - rect.height());
    this.headerImage2.setBounds(rect.left, rect.top, rect.right, rect.bottom);
    this.setRectToIntrinsicSize(this.headerImage3, rect);
    rect.offset(w / 3, h / 4);
    this.headerImage3.setBounds(rect.left, rect.top, rect.right, rect.bottom);
    this.setRectToIntrinsicSize(this.headerImage4, rect);
    // Centred horizontally against the top edge.
    rect.offset(w / 2 - rect.width() / 2, 0);
    this.headerImage4.setBounds(rect.left, rect.top, rect.right, rect.bottom);
    this.setRectToIntrinsicSize(this.headerImage5, rect);
    // With w=600, h=300 and a 90-pixel-tall image, left is 450 and top is 240-120=120; integer
    // division truncates each term.
    rect.offset(3 * w / 4, 4 * h / 5 - 4 * rect.height() / 3);
    this.headerImage5.setBounds(rect.left, rect.top, rect.right, rect.bottom);
    this.setRectToIntrinsicSize(this.headerImage6, rect);
    // Right-aligned, with its bottom edge a third of its own height above the view's bottom, since
    // top is h minus four thirds of the height.
    rect.offset(w - rect.width(), h - 4 * rect.height() / 3);
    this.headerImage6.setBounds(rect.left, rect.top, rect.right, rect.bottom);
  }

  private void setRectToIntrinsicSize(Drawable drawable, Rect rect) {
    rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
  }
}
