/*
 * Draws a looping three-frame animation of a character and a sound bubble, centered in a custom
 * view. The view holds one AnimStyle. onSizeChanged and setAnimState pass the view size to its
 * resize, which lays out each frame drawable. onDraw passes the current uptime to draw2 and then
 * invalidates, so the next frame is drawn straight away. Each style loads seven drawables into the
 * shared frames array (0 background, 1 to 3 character frames, 4 to 6 bubble frames) and differs
 * from the others only in those images, the character offsets and the gradient colors. resize must
 * run before draw2, because draw2 reads the bounds and bubble drawable that resize sets.
 */
package live.alohanow.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renlevik.plugin.moxi.R;

import android.util.SparseArray;

public class RelaxAnimView extends View
{
	/**
	 * Style that lays out and paints the frames; while it is null the view draws nothing and stops
	 * requesting redraws.
	 */
	private AnimStyle animState = null; // for animation drawn
	
	/**
	 * Base for a drawing style: subclasses fill frames in their constructors and lay them out in
	 * resize before draw2 paints them.
	 */
	public static abstract class AnimStyle
	{
		/**
		 * Frame drawables keyed by index; looking up an index that was never loaded yields null,
		 * so each index read in resize or draw2 must be loaded first.
		 */
		protected final SparseArray<Drawable> frames = new SparseArray<Drawable>();
		
		protected final void loadFrame(Context ctx, int idx, int resid) {
			// Drawables are resolved once, at construction, so later layout and drawing never go
			// back to the Context.
			this.frames.put(idx, ContextCompat.getDrawable(ctx, resid));
		}
		
		public abstract void draw2(Canvas canvas, long uptime);
		public abstract void resize(int width, int height);
	}
	
	/**
	 * Style with its own background and character frames plus the shared bubble frames.
	 */
	public static final class StyleThreeAnim extends AnimStyle
	{
		/**
		 * Reused by every draw2 call; only its shader is replaced each time.
		 */
		private Paint paint;
		private Drawable image;
		private Rect bounds;
		/**
		 * Fraction of the background height by which the bubble's left edge sits inside the
		 * background's right edge; set in resize.
		 */
		private float scale;
		/**
		 * Intrinsic height of the background, the unit for the offsets in resize and draw2.
		 */
		private int height;
		/**
		 * Uptime of the first draw2 call, or -1 before it; the frame cycle counts from here and is
		 * kept across resizes.
		 */
		private long startTime = -1;
		
		public StyleThreeAnim(Context ctx)
		{
			loadFrame(ctx, 0, R.drawable.girl_bg);
			loadFrame(ctx, 1, R.drawable.girl_1);
			loadFrame(ctx, 2, R.drawable.girl_2);
			loadFrame(ctx, 3, R.drawable.girl_3);
			loadFrame(ctx, 4, R.drawable.bubble_1);
			loadFrame(ctx, 5, R.drawable.bubble_2);
			loadFrame(ctx, 6, R.drawable.bubble_3);
			
			paint = new Paint();
		}
		
		@Override
		public final void draw2(Canvas canvas, long uptime) {
			
			// The gradient runs straight down the bubble's vertical center line, from the bubble's
			// top to its bottom, so the circle shades from the first color at its top to the
			// second at its bottom; CLAMP holds the end colors beyond that span. It is rebuilt
			// each frame because its coordinates come from bounds set in resize.
			LinearGradient shader = new LinearGradient(
					this.bounds.right - (int)(this.scale * this.height) + this.image.getIntrinsicWidth() / 2,
					this.bounds.top,
					this.bounds.right - (int)(this.scale * this.height) + this.image.getIntrinsicWidth() / 2,
					this.bounds.top + this.image.getIntrinsicHeight(),
					Color.parseColor("#ffad73"),
					Color.parseColor("#ea7667"),
					Shader.TileMode.CLAMP);

					
			this.paint.setShader(shader);
			
			// Circle centered on the bubble drawable; the radius uses integer math, so a 100 px
			// tall bubble gives 100 / 2 * 4 / 5 = 40 px. It is painted before the background, so
			// the background covers it wherever they overlap.
			canvas.drawCircle(
				this.bounds.right - (int)(this.scale * this.height) + this.image.getIntrinsicWidth() / 2,
				this.bounds.top + this.image.getIntrinsicHeight() / 2,
				this.image.getIntrinsicHeight() / 2 * 4 / 5,
				this.paint);
			
			// The background goes down before the character and bubble frames so they appear over
			// it.
			this.frames.get(0/*background*/, null).draw(canvas);
			// drawing girl listen
			if (this.startTime < 0)
				this.startTime = uptime;
			// Elapsed time modulo 1000 ms, scaled to 0..3, picks one of three frames each second:
			// at 1500 ms elapsed, 500 / 1000 * 3 = 1.5 selects frame 2, and at 700 ms, 2.1 selects
			// frame 3.
			int rotatedIndex;
			if ((uptime - this.startTime) % 1000 / 1000f * 3 > 2)
				rotatedIndex = 3;
			else if ((uptime - this.startTime) % 1000 / 1000f * 3 > 1)
				rotatedIndex = 2;
			else
				rotatedIndex = 1;
			this.frames.get(rotatedIndex, null).draw(canvas);
			
			// draw bubble sound
			if ((uptime - this.startTime) % 1000 / 1000f * 3 > 2)
				rotatedIndex = 6;
			else if ((uptime - this.startTime) % 1000 / 1000f * 3 > 1)
				rotatedIndex = 5;
			else
				rotatedIndex = 4;
			// The bubble uses the same phase test as the character, so bubble frames 4, 5 and 6
			// always show together with character frames 1, 2 and 3.
			this.frames.get(rotatedIndex, null).draw(canvas);
		}
		
		@Override
		public final void resize(int width, int height) {
			// Every frame is laid out from the background's intrinsic size; the view size only
			// decides where that block is centered, and images keep their intrinsic sizes.
			Drawable backgound = this.frames.get(0, null);
			
			this.height = backgound.getIntrinsicHeight();
			
			// create client area for background
			this.bounds = new Rect(0, 0, backgound.getIntrinsicWidth(), backgound.getIntrinsicHeight());
			// center in view
			float dx = (float)(width - this.bounds.width()) / 2;
			float dy = (float)(height - this.bounds.height()) / 2;
			// With a 1080 x 1920 view and a 600 x 400 background, dx = 240 and dy = 760, giving
			// bounds (240, 760, 840, 1160); a view smaller than the background gives negative
			// offsets, and the block overhangs evenly.
			this.bounds.offset((int)dx, (int)dy);
			
			// The background fills exactly the centered block.
			backgound.setBounds(new Rect(this.bounds));
			
			Drawable girl_listen = this.frames.get(1, null);
			// Character frame 1 sits at fixed fractions of the background height from the block's
			// top-left corner: with a 400 px background it is 166 px right and 28 px down.
			girl_listen.setBounds(
				this.bounds.left + (int)(this.height * 0.416f),
				this.bounds.top + (int)(this.height * 0.0712835f),
				this.bounds.left + (int)(this.height * 0.416f + girl_listen.getIntrinsicWidth()),
				this.bounds.top + girl_listen.getIntrinsicHeight() + (int)(this.height * 0.0712835f));
			
			// Frames 2 and 3 take frame 1's rectangle so switching between them does not shift the
			// character; copyBounds gives each its own Rect.
			this.frames.get(2, null).setBounds(girl_listen.copyBounds());
			this.frames.get(3, null).setBounds(girl_listen.copyBounds());
			
			// Frame 4 is kept as image because draw2 centers the circle and its gradient on it.
			this.image = this.frames.get(4, null);
			this.scale = 0.055f;
			// The bubble's left edge is 0.055 of the background height inside the block's right
			// edge, so most of it extends past that side: with a 400 px background it starts 22 px
			// inside and is top-aligned with the block.
			this.image.setBounds(
				(int)(this.bounds.right - this.scale * this.height),
				this.bounds.top,
				this.bounds.right - (int)(this.scale * this.height) + this.image.getIntrinsicWidth(),
				this.bounds.top + this.image.getIntrinsicHeight());
					
			// Bubble frames 5 and 6 share frame 4's rectangle.
			this.frames.get(5, null).setBounds(this.image.copyBounds());
			this.frames.get(6, null).setBounds(this.image.copyBounds());
			
		}
	}
	
	/**
	 * Same layout and timing as the other styles, with its own background and character frames,
	 * its own gradient colors and character offsets of 0.445 and 0.03 of the background height.
	 */
	public static final class StyleTwoAnim extends AnimStyle
	{
		private Paint paint;
		private Drawable image;
		private Rect bounds;
		private float scale;
		private int height;
		
		private long startTime = -1;
		
		public StyleTwoAnim(Context ctx)
		{
			loadFrame(ctx, 0, R.drawable.bear_bg);
			loadFrame(ctx, 1, R.drawable.bear_1);
			loadFrame(ctx, 2, R.drawable.bear_2);
			loadFrame(ctx, 3, R.drawable.bear_3);
			loadFrame(ctx, 4, R.drawable.bubble_1);
			loadFrame(ctx, 5, R.drawable.bubble_2);
			loadFrame(ctx, 6, R.drawable.bubble_3);
			
			paint = new Paint();
		}
		
		@Override
		public final void draw2(Canvas canvas, long uptime) {
			
			// The same vertical gradient over the bubble as in the other styles; only the two
			// colors differ.
			LinearGradient shader = new LinearGradient(
									this.bounds.right - (int)(this.scale * this.height) + this.image.getIntrinsicWidth() / 2,
									this.bounds.top,
									this.bounds.right - (int)(this.scale * this.height) + this.image.getIntrinsicWidth() / 2,
									this.bounds.top + this.image.getIntrinsicHeight(),
									Color.parseColor("#94bdde"),
									Color.parseColor("#3b2f6c"),
									Shader.TileMode.CLAMP);

					
			this.paint.setShader(shader);
			
			canvas.drawCircle(
				this.bounds.right - (int)(this.scale * this.height) + this.image.getIntrinsicWidth() / 2,
				this.bounds.top + this.image.getIntrinsicHeight() / 2,
				this.image.getIntrinsicHeight() / 2 * 4 / 5,
				this.paint);
			
			this.frames.get(0/*background*/, null).draw(canvas);
			// drawing bear listen
			if (this.startTime < 0)
				this.startTime = uptime;
			int rotatedIndex;
			// Same one-second, three-phase cycle: 250 ms into a cycle gives 0.75, which selects
			// frame 1 and, below, bubble frame 4.
			if ((uptime - this.startTime) % 1000 / 1000f * 3 > 2)
				rotatedIndex = 3;
			else if ((uptime - this.startTime) % 1000 / 1000f * 3 > 1)
				rotatedIndex = 2;
			else
				rotatedIndex = 1;
			this.frames.get(rotatedIndex, null).draw(canvas);
			
			// draw bubble sound
			if ((uptime - this.startTime) % 1000 / 1000f * 3 > 2)
				rotatedIndex = 6;
			else if ((uptime - this.startTime) % 1000 / 1000f * 3 > 1)
				rotatedIndex = 5;
			else
				rotatedIndex = 4;
			this.frames.get(rotatedIndex, null).draw(canvas);
		}
		
		@Override
		public final void resize(int width, int height) {
			Drawable backgound = this.frames.get(0, null);
			
			this.height = backgound.getIntrinsicHeight();
			
			// create client area for background
			this.bounds = new Rect(0, 0, backgound.getIntrinsicWidth(), backgound.getIntrinsicHeight());
			// center in view
			float dx = (float)(width - this.bounds.width()) / 2;
			float dy = (float)(height - this.bounds.height()) / 2;
			this.bounds.offset((int)dx, (int)dy);
			
			backgound.setBounds(new Rect(this.bounds));
			
			Drawable bear_listen = this.frames.get(1, null);
			// With a 400 px background the character sits 178 px right and 12 px down from the
			// block's corner.
			bear_listen.setBounds(
				this.bounds.left + (int)(this.height * 0.445f),
				this.bounds.top + (int)(this.height * 0.03f),
				this.bounds.left + (int)(this.height * 0.445f + bear_listen.getIntrinsicWidth()),
				this.bounds.top + bear_listen.getIntrinsicHeight() + (int)(this.height * 0.03f));
			
			this.frames.get(2, null).setBounds(bear_listen.copyBounds());
			this.frames.get(3, null).setBounds(bear_listen.copyBounds());
			
			this.image = this.frames.get(4, null);
			this.scale = 0.055f;
			this.image.setBounds(
				(int)(this.bounds.right - this.scale * this.height),
				this.bounds.top,
				this.bounds.right - (int)(this.scale * this.height) + this.image.getIntrinsicWidth(),
				this.bounds.top + this.image.getIntrinsicHeight());
					
			this.frames.get(5, null).setBounds(this.image.copyBounds());
			this.frames.get(6, null).setBounds(this.image.copyBounds());
			
		}
	}
	
	/**
	 * Same as the other styles apart from its background and character frames, its gradient colors
	 * and character offsets of 0.455 and 0.004 of the background height.
	 */
	public static final class StyleOneAnim extends AnimStyle
	{
		private Paint paint;
		private Drawable image;
		private Rect bounds;
		private float scale;
		private int height;
		private long startTime = -1;
		
		public StyleOneAnim(Context ctx)
		{
			loadFrame(ctx, 0, R.drawable.et_bg);
			loadFrame(ctx, 1, R.drawable.et_1);
			loadFrame(ctx, 2, R.drawable.et_2);
			loadFrame(ctx, 3, R.drawable.et_3);
			loadFrame(ctx, 4, R.drawable.bubble_1);
			loadFrame(ctx, 5, R.drawable.bubble_2);
			loadFrame(ctx, 6, R.drawable.bubble_3);
			
			paint = new Paint();
		}
		
		@Override
		public final void draw2(Canvas canvas, long uptime) {
			
			LinearGradient shader = new LinearGradient(
									this.bounds.right - (int)(this.scale * this.height) + this.image.getIntrinsicWidth() / 2,
									this.bounds.top,
									this.bounds.right - (int)(this.scale * this.height) + this.image.getIntrinsicWidth() / 2,
									this.bounds.top + this.image.getIntrinsicHeight(),
									Color.parseColor("#96b6f4"),
									Color.parseColor("#f379c1"),
									Shader.TileMode.CLAMP);

					
			this.paint.setShader(shader);
			
			canvas.drawCircle(
				this.bounds.right - (int)(this.scale * this.height) + this.image.getIntrinsicWidth() / 2,
				this.bounds.top + this.image.getIntrinsicHeight() / 2,
				this.image.getIntrinsicHeight() / 2 * 4 / 5,
				this.paint);
			
			this.frames.get(0/*background*/, null).draw(canvas);
			// drawing et listen
			if (this.startTime < 0)
				this.startTime = uptime;
			int rotatedIndex;
			if ((uptime - this.startTime) % 1000 / 1000f * 3 > 2)
				rotatedIndex = 3;
			else if ((uptime - this.startTime) % 1000 / 1000f * 3 > 1)
				rotatedIndex = 2;
			else
				rotatedIndex = 1;
			this.frames.get(rotatedIndex, null).draw(canvas);
			
			// draw bubble sound
			if ((uptime - this.startTime) % 1000 / 1000f * 3 > 2)
				rotatedIndex = 6;
			else if ((uptime - this.startTime) % 1000 / 1000f * 3 > 1)
				rotatedIndex = 5;
			else
				rotatedIndex = 4;
			this.frames.get(rotatedIndex, null).draw(canvas);
		}
		
		@Override
		public final void resize(int width, int height) {
			Drawable backgound = this.frames.get(0, null);
			
			this.height = backgound.getIntrinsicHeight();
			
			// create client area for background
			this.bounds = new Rect(0, 0, backgound.getIntrinsicWidth(), backgound.getIntrinsicHeight());
			// center in view
			float dx = (float)(width - this.bounds.width()) / 2;
			float dy = (float)(height - this.bounds.height()) / 2;
			this.bounds.offset((int)dx, (int)dy);
			
			backgound.setBounds(new Rect(this.bounds));
			
			Drawable et_listen = this.frames.get(1, null);
			// The top offset here is small: a 400 px background places the character 182 px right
			// and 1 px down.
			et_listen.setBounds(
				this.bounds.left + (int)(this.height * 0.455f),
				this.bounds.top + (int)(this.height * 0.004f),
				this.bounds.left + (int)(this.height * 0.455f + et_listen.getIntrinsicWidth()),
				this.bounds.top + et_listen.getIntrinsicHeight() + (int)(this.height * 0.004f));
			
			this.frames.get(2, null).setBounds(et_listen.copyBounds());
			this.frames.get(3, null).setBounds(et_listen.copyBounds());
			
			this.image = this.frames.get(4, null);
			this.scale = 0.055f;
			this.image.setBounds(
				(int)(this.bounds.right - this.scale * this.height),
				this.bounds.top,
				this.bounds.right - (int)(this.scale * this.height) + this.image.getIntrinsicWidth(),
				this.bounds.top + this.image.getIntrinsicHeight());
					
			this.frames.get(5, null).setBounds(this.image.copyBounds());
			this.frames.get(6, null).setBounds(this.image.copyBounds());
			
		}
	}
	
	/**
	 * Constructor used when the view is inflated from layout XML; it passes a default style of 0.
	 */
	public RelaxAnimView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RelaxAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Swaps the style. If the view already has a size, the new style is laid out and a redraw is
	 * requested at once; otherwise onSizeChanged lays it out once the view gets a size. Passing
	 * null leaves the view empty from its next draw.
	 */
	public final void setAnimState(AnimStyle anim) {
		this.animState = anim;
		
		if (this.animState != null && this.getWidth() > 0 && this.getHeight() > 0) {
			this.animState.resize(this.getWidth(), this.getHeight());
			this.invalidate();
		}
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (this.animState != null) {
			// Invalidating from inside onDraw schedules another draw right away, so the animation
			// keeps running while a style is set; the frame shown depends on elapsed uptime, not
			// on how many draws happened.
			this.animState.draw2(canvas, SystemClock.uptimeMillis());
			// request new event
			this.invalidate();
		}
	}
	
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Re-lays out the style on each size change so the block stays centered; a style set later
		// is laid out by setAnimState instead.
		if (this.animState != null)
			this.animState.resize(w, h);
	}
}
