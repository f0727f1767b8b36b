/*
 * Plays one looping scene animation in a custom View. setRelaxAnimation and onSizeChanged both
 * call layout, which fits the scene's layers to the view with a uniform scale and centres them.
 * onDraw passes SystemClock.uptimeMillis to drawFrame and invalidates at once, so frames keep
 * coming while an animation is set. Each scene records its first timestamp as startTime and loops
 * on the elapsed milliseconds: five seconds for the eye and leaf scenes, three for the man and one
 * for the smoke.
 */
package live.aha.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renlevik.plugin.moxi.R;

import anim.AnimStates;

/**
 * View that keeps redrawing one looping logo animation.
 */
public class RelaxAnimView extends View {

   /**
    * Keeps layers keyed by position, which subclasses fill in their constructors. layout must run
    * before drawFrame because drawing relies on the bounds that layout sets.
    */
   public static abstract class BaseAnimation {

      /** Drawable layers by position */
      protected final SparseArray<Drawable> drawables = new SparseArray<>();

      protected final void addLayer(Context context, int position, int drawable) {
         // Putting a second drawable at the same position replaces the first.
         drawables.put(position, ContextCompat.getDrawable(context, drawable));
      }

      /**
       * Fits the layers into a view of the given size.
       */
      public abstract void layout(int width, int height);

      public abstract void drawFrame(Canvas canvas, long timestamp);

   }

   /**
    * Draws a background, one of two eye layers and a phone layer that bobs up and down; the eye
    * layer switches as the phone nears its rest position.
    */
   public static final class EyeAnimation
      extends BaseAnimation {

      private float scale;
      private float bounceOffset;
      private Rect eyeBounds = new Rect();
      private long startTime = -1;

      public EyeAnimation(Context context) {
         addLayer(context, 0, R.drawable.logo_anim_bkg_3);
         addLayer(context, 1, R.drawable.logo_animbkg_3_phone);
         addLayer(context, 2, R.drawable.logo_anim_bkg_3_eye0);
         addLayer(context, 3, R.drawable.logo_anim_bkg_3_eye1);
      }

      @Override
      public void layout(int width, int height) {

         Drawable back = drawables.get(0, null);

         int backImageWidth = back.getIntrinsicWidth();
         int backImageHeight = back.getIntrinsicHeight();

         // A 256 by 128 background in a 512 by 300 view gives min(2, 2.34) = 2, bounds of 512 by
         // 256 and a y offset of 22.
         scale = Math.min((float) width / back.getIntrinsicWidth(), (float) height / back.getIntrinsicHeight());

         Rect backBounds = new Rect(
            0, 0,
            (int) (back.getIntrinsicWidth() * scale),
            (int) (back.getIntrinsicHeight() * scale));

         // This uses int division before the float conversion, so an odd leftover loses half a
         // pixel.
         float offsetX = (width - backBounds.width()) / 2;
         float offsetY = (height - backBounds.height()) / 2;

         backBounds.offset((int) offsetX, (int) offsetY);

         back.setBounds(new Rect(backBounds));

         bounceOffset = 20 * scale;

         Drawable phone = drawables.get(1, null);

         // The phone hugs the background's right edge and starts a fixed fraction of the
         // background height below its top.
         phone.setBounds(
            (int) (backBounds.right  - phone.getIntrinsicWidth() * scale),
            (int) (offsetY + backImageHeight * 0.3125f * scale),
            backBounds.right,
            (int) (phone.getIntrinsicHeight() * scale + backImageHeight * 0.3125f * scale + offsetY));

         // Saves the phone's rest bounds; drawFrame offsets from this copy on every frame.
         eyeBounds = phone.copyBounds();

         Drawable eye0 = drawables.get(2, null);

         eye0.setBounds(
            (int) (offsetX + backImageWidth * 0.3984375f * scale),
            (int) (offsetY + backImageHeight * 0.40625f * scale),
            (int) (offsetX + (backImageWidth * 0.3984375f + eye0.getIntrinsicWidth()) * scale),
            (int) (offsetY + (backImageHeight * 0.40625f + eye0.getIntrinsicHeight()) * scale));

         Drawable eye1 = drawables.get(3, null);

         eye1.setBounds(eye0.copyBounds());
      }

      @Override
      public void drawFrame(Canvas canvas, long timestamp) {

         drawables.get(0, null).draw(canvas);

         Drawable phone = drawables.get(1, null);

         int bounce = 0;

         // The first call records its timestamp, and bounce stays 0 on that frame because no time
         // has elapsed.
         if (startTime < 0) {
            startTime = timestamp;
         }

         if (timestamp > startTime) {
            // This is a triangle wave: p = 0.25 and p = 0.75 both give f = 0.25, so f/0.5 rises
            // from 0 to 1 and back every five seconds.
            float p = ((timestamp - startTime) % 5000) / 5000.0f;
            float f = p > 0.5f ? 1.0f - p : p;
            float output = AnimStates.interpolate(bounceOffset, 0.0f, f / 0.5f, 0.0f);
            bounce = (int) output;
         }

         // With scale 2, bounceOffset is 40, so layer 3 shows while bounce is below 4 and layer 2
         // shows otherwise.
         if ((bounce * 10) < bounceOffset) {
            drawables.get(3, null).draw(canvas);
         } else {
            drawables.get(2, null).draw(canvas);
         }

         // Raises the phone by bounce pixels from its rest bounds; it is drawn last so it covers
         // the other layers.
         phone.setBounds(
            eyeBounds.left,
            eyeBounds.top - bounce,
            eyeBounds.right,
            eyeBounds.bottom - bounce);

         phone.draw(canvas);

      }

   }

   /**
    * Draws in the background's own pixel space under a canvas translate and scale instead of
    * setting bounds, and swings two leaf bitmaps in opposite directions.
    */
   public static final class LeafAnimation
      extends BaseAnimation {

      private static final PorterDuffXfermode XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

      private float scale;
      private float offsetX;
      private float offsetY;
      private long startTime = -1;

      private final Paint paint;
      private final int width;
      private final int height;
      private final Bitmap leftLeaf;
      private final Bitmap rightLeaf;
      private final Drawable background;
      private final PointF leftPivot;
      private final PointF rightPivot;
      private final PointF rightLeafPos;

      public LeafAnimation(Context context) {
         paint = new Paint();
         paint.setFilterBitmap(true);
         paint.setAntiAlias(true);
         // SRC_ATOP paints a leaf only where the layer already holds background pixels, so a leaf
         // never spills past the background.
         paint.setXfermode(XFERMODE);
       
         background = ContextCompat.getDrawable(context, R.drawable.logo_anim_bkg_1);
         width = background.getIntrinsicWidth();
         height = background.getIntrinsicHeight();
         background.setBounds(0, 0, width, height);
       
         // Both leaves must be bitmap resources; any other drawable type makes the cast throw.
         leftLeaf = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.logo_anim_bkg_1_leaf_left)).getBitmap();
         rightLeaf = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.logo_anim_bkg_1_leaf_right)).getBitmap();
         leftPivot = new PointF(-0.125f * width, 0.125f * height);
         rightPivot = new PointF(width, 0.3125f * height);
         rightLeafPos = new PointF(0.390625f * width + (width - rightLeaf.getWidth()), 0.390625f * height);

      }

      @Override
      public void layout(int width, int height) {
         // The offsets stay floats here: a 200 by 100 background in a 400 by 400 view gives scale
         // 2 and offsets of 0 and 100.
         scale = Math.min(width / (float) this.width, height / (float) this.height);
         offsetX = (width - (this.width * scale)) / 2;
         offsetY = (height - (this.height * scale)) / 2;
      }

      @Override
      public void drawFrame(Canvas canvas, long timestamp) {

         canvas.save();
         canvas.translate(offsetX, offsetY);
         canvas.scale(scale, scale);

         float angle = 0;

         // The offscreen layer makes SRC_ATOP blend the leaves with the background alone, not with
         // whatever lies under the view.
         int saveState = canvas.saveLayer(0, 0, height, height, null, Canvas.ALL_SAVE_FLAG);

         background.draw(canvas);

         canvas.save();

         {

            // The first frame only records startTime, and both leaves are drawn unrotated.
            if (startTime < 0) {
               startTime = timestamp;
            } else {
               angle = swingAngle(timestamp, startTime, 15f);
            }

            // Positive angles turn clockwise about the background's top-left corner; the save and
            // restore keep this rotation off the right leaf.
            canvas.rotate(angle);

            canvas.drawBitmap(leftLeaf, leftPivot.x, leftPivot.y, paint);

         }

         canvas.restore();

         canvas.save();

         {

            if (startTime < 0) {
               startTime = timestamp;
            } else {
               angle = swingAngle(timestamp, startTime, 12f);
            }

            // The right leaf turns the other way, up to 12 degrees, about its own pivot.
            canvas.rotate(-angle, rightPivot.x, rightPivot.y);

            canvas.drawBitmap(rightLeaf, rightLeafPos.x, rightLeafPos.y, paint);

         }

         canvas.restore();

         // Composites the offscreen layer; the last restore then undoes the translate and scale.
         canvas.restoreToCount(saveState);

         canvas.restore();

      }

      // swings from 0 up to maxAngle and back within every five seconds
      private static float swingAngle(long timestamp, long startTime, float maxAngle) {
         // At 1250 ms p is 0.25, giving 0.25 / 0.5 * 15 = 7.5 degrees; the peak of 15 comes at
         // 2500 ms.
         float p = (float) ((timestamp - startTime) % 5000) / 5000;
         return (p > 0.5 ? 1.0F - p : p) / 0.5F * maxAngle;
      }

   }

   /**
    * Bounces a figure layer over a background that shares its bounds.
    */
   public static final class ManAnimation
      extends BaseAnimation {

      private float bounceAmount;
      private float scale = 1.0f;
      private long startTime = -1;

      private final Rect manBounds = new Rect();

      public ManAnimation(Context context) {
         addLayer(context, 0, R.drawable.logo_anim_bkg_2);
         addLayer(context, 1, R.drawable.logo_anim_bkg_2_man);
      }

      @Override
      public void drawFrame(Canvas canvas, long timestamp) {

         drawables.get(0, null).draw(canvas);

         Drawable man = drawables.get(1, null);

         if (startTime < 0) {
            startTime = timestamp;
         }

         float phase = ((timestamp - startTime) % 3000) / 3000.0f;

         // the jump takes the first half of the cycle, the man rests for the second half
         double p = phase < 0.5f ? phase / 0.5f : 1.0f;
         double lift;

         if (p < 0.5) {
            // elastic take-off
            double t = 1.0 - p * 2.0;
            double eased;
            if (t == 0.0) {
               eased = 0.0;
            } else if (t == 1.0) {
               eased = 1.0;
            } else {
               // The comparison is false, so shift is always asin(1) / 2π = 0.25.
               double shift = 1.0 < Math.abs(1.0) ? 0.25 : 0.15915494309189535 * Math.asin(1.0);
               double decay = Math.pow(2.0, t * -10.0);
               eased = Math.sin((t - shift) * 6.283185307179586) * decay + 1.0;
            }
            // Lift grows from 0 at p = 0 to 0.5 at p = 0.5. An overshoot above 1, such as 1.03125
            // at t = 0.5, is clamped to lift 0 by max.
            lift = Math.max(0.0, (1.0 - eased) * 0.5);
         } else {
            // bouncing landing
            double t = p * 2.0 - 1.0;
            double eased;
            // Piecewise parabolas carry eased from 0 at t = 0 to 1 at t = 1, so lift falls from
            // 0.5 back to 0 with small rebounds.
            if (t < 0.36363636363636365) {
               eased = 7.5625 * t * t;
            } else if (t < 0.7272727272727273) {
               double u = t - 0.5454545454545454;
               eased = 7.5625 * u * u + 0.75;
            } else if (t < 0.9090909090909091) {
               double u = t - 0.8181818181818182;
               eased = 7.5625 * u * u + 0.9375;
            } else {
               double u = t - 0.9545454545454546;
               eased = 7.5625 * u * u + 0.984375;
            }
            lift = -eased * 0.5 + 0.5;
         }

         // A negative value moves the figure up: with bounceAmount 50, the peak lift of 0.5 raises
         // it 25 pixels.
         int yTranslation = -(int) (lift * bounceAmount);

         man.setBounds(
            manBounds.left,
            manBounds.top + yTranslation,
            manBounds.right,
            manBounds.bottom + yTranslation);

         man.draw(canvas);

      }

      @Override
      public void layout(int width, int height) {

         Drawable back = drawables.get(0, null);
         scale = Math.min((float) width / back.getIntrinsicWidth(), (float) height / back.getIntrinsicHeight());

         manBounds.set(
            0,
            0,
            (int) (back.getIntrinsicWidth() * scale),
            (int) (back.getIntrinsicHeight() * scale));

         float offsetX = (width - manBounds.width()) / 2;
         float offsetY = (height - manBounds.height()) / 2;

         manBounds.offset((int) offsetX, (int) offsetY);
         back.setBounds(new Rect(manBounds));
         // The jump height scales with the art, at 50 pixels for scale 1.
         bounceAmount = 50 * scale;
         drawables.get(1, null).setBounds(new Rect(manBounds));

      }

   }

   /**
    * Cycles three smoke layers over a background, each shown for a third of every second; the
    * layers share bounds so each replaces the last in place.
    */
   public static final class SmokeAnimation
      extends BaseAnimation {

      private float scale;
      private long startTime = -1;

      public SmokeAnimation(Context context) {
         addLayer(context, 0, R.drawable.logo_anim_bkg_4);
         addLayer(context, 1, R.drawable.logo_anim_bkg_4_smoke1);
         addLayer(context, 2, R.drawable.logo_anim_bkg_4_smoke2);
         addLayer(context, 3, R.drawable.logo_anim_bkg_4_smoke3);
      }

      @Override
      public void layout(int width, int height) {

         Drawable back = drawables.get(0, null);

         int backImageWidth = back.getIntrinsicWidth();
         int backImageHeight = back.getIntrinsicHeight();

         scale = Math.min((float) width / back.getIntrinsicWidth(), (float) height / back.getIntrinsicHeight());

         Rect backBounds = new Rect(
            0, 0,
            (int) (back.getIntrinsicWidth() * scale),
            (int) (back.getIntrinsicHeight() * scale));

         float offsetX = (width - backBounds.width()) / 2;
         float offsetY = (height - backBounds.height()) / 2;

         backBounds.offset((int) offsetX, (int) offsetY);

         back.setBounds(new Rect(backBounds));

         Drawable smoke0 = drawables.get(1, null);

         smoke0.setBounds(
            (int) (offsetX + backImageWidth * 0.140625f * scale),
            (int) (offsetY + backImageHeight * 0.515625f * scale),
            (int) (offsetX + (backImageWidth * 0.140625f + smoke0.getIntrinsicWidth()) * scale),
            (int) (offsetY + (backImageHeight * 0.515625f + smoke0.getIntrinsicHeight()) * scale));

         Drawable smoke1 = drawables.get(2, null);

         smoke1.setBounds(smoke0.copyBounds());

         Drawable smoke2 = drawables.get(3, null);

         smoke2.setBounds(smoke0.copyBounds());
      }

      @Override
      public void drawFrame(Canvas canvas, long timestamp) {

         drawables.get(0, null).draw(canvas);

         if (startTime < 0) {
            startTime = timestamp;
         }

         float p = ((timestamp - startTime) % 1000) / 1000.0f;

         // The layer is chosen by which third f falls in: 500 ms gives f = 1.5 and layer 2, while
         // 100 ms gives 0.3 and layer 1.
         float f = p * 3f;

         Drawable smoke = null;

         if (f > 2) {
            smoke = drawables.get(3, null);
         } else if (f > 1) {
            smoke = drawables.get(2, null);
         } else {
            smoke = drawables.get(1, null);
         }

         smoke.draw(canvas);

      }

   }

   /**
    * This is null until set; while it is null, onDraw stops the redraw loop.
    */
   private BaseAnimation animation = null;

   public RelaxAnimView(Context context, AttributeSet attributes) {
      this(context, attributes, 0);
   }

   public RelaxAnimView(Context context, AttributeSet attributes, int defStyleAttr) {
      super(context, attributes, defStyleAttr);
   }

   /**
    * Sets the animation to play; lays it out at once if the view already has a size.
    */
   public final void setRelaxAnimation(BaseAnimation animation) {
      this.animation = animation;
      // Without a size yet, layout waits for onSizeChanged; a null argument ends the loop at the
      // next onDraw.
      if (animation != null && getWidth() > 0 && getHeight() > 0) {
         this.animation.layout(getWidth(), getHeight());
         invalidate();
      }
	
   }

   @Override
   protected final void onDraw(Canvas canvas) {

      super.onDraw(canvas);

      if (animation != null) {
         animation.drawFrame(canvas, SystemClock.uptimeMillis());
         // Invalidating inside onDraw requests the next frame, so drawing repeats for as long as
         // the view keeps being drawn.
         invalidate();
      }

   }

   @Override
   protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      if (animation != null) {
         // Re-fits the current scene to the new size.
         animation.layout(width, height);

      }
   }

}
