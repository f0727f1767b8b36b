/*
 * Draws a row of page dots in which, during a swipe, the two dots being scrolled between merge
 * into liquid-like metaball shapes. The host calls setPageCount to size the row and
 * setScrollPosition with the pager position and offset. onDraw reads the resulting currentPage and
 * pageOffset, draws still dots normally and hands the moving pair to drawMetaball, which joins two
 * circles with a curved bridge. All sizes come from fixed dp values converted once in the
 * constructor.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PagerIndicatorWaterView extends View {
    private int pageCount = 0;
    private int currentPage = 0;
    private float pageOffset = 0f;

    private final float activeRadius;
    private final float inactiveRadius;
    private final float dotSpacing;
    private final float verticalPadding; // 上下内边距

    /**
     * The path and the anchor points are reused by drawMetaball on every frame, so no objects are
     * allocated while drawing.
     */
    private final Path path;
    private final PointF leftAnchor, rightAnchor;
    private final Paint paint;

    public PagerIndicatorWaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicatorWaterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        activeRadius = dpToPx(context, 4f);
        inactiveRadius = dpToPx(context, 3f);
        dotSpacing = dpToPx(context, 10f);
        verticalPadding = dpToPx(context, 2f);

        path = new Path();
        leftAnchor = new PointF();
        rightAnchor = new PointF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
    }

    public final void setPageCount(int count) {
        // A zero or negative count is ignored and the previous count is kept.
        if (count <= 0) return;
        this.pageCount = count;
        requestLayout();
    }

    public final void setScrollPosition(int position, float offset) {
        // 计算浮点位置
        final float floatPosition = position + offset;
        
        // 处理边界情况：滑动到第一个页面之前
        if (floatPosition < 0) {
            // Positions before the first page, or past the last one below, pin to that end page
            // with no offset, so no dot is drawn in transition.
            this.currentPage = 0;
            this.pageOffset = 0f;
            invalidate();
            return;
        }
        
        // 处理边界情况：滑动到最后一个页面之后
        if (floatPosition > pageCount - 1) {
            this.currentPage = pageCount - 1;
            this.pageOffset = 0f;
            invalidate();
            return;
        }
        
        // 计算当前页面
        this.currentPage = (int) Math.round(Math.floor(floatPosition));
        
        // 计算偏移量（在0-1之间）
        this.pageOffset = floatPosition - this.currentPage;
        
        // Position 2 with offset 0.3 leaves page 2 and offset 0.3; a nonzero offset is what makes
        // onDraw merge dots 2 and 3.
        invalidate();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 总宽度 = 页面数 * (圆点直径 + 间距)
        final float totalWidth = pageCount * (inactiveRadius * 2 + dotSpacing);
        // The size ignores the measure specs. Each page gets one small-dot diameter plus spacing,
        // and the height fits the larger radius plus padding on both sides. At density 1 that is
        // 16 px per page, so 5 pages give 80 x 12 px.
        final float totalHeight = (Math.max(activeRadius, inactiveRadius) + verticalPadding) * 2;
        setMeasuredDimension(
                (int) totalWidth,
                (int) totalHeight
        );
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        final int centerY = getMeasuredHeight() / 2;
        final float scrollPosition = this.currentPage + this.pageOffset;
        final boolean isOffsetActive = this.pageOffset != 0f;
        final int leftPageIndex = (int) Math.round(Math.floor(scrollPosition));
        final int rightPageIndex = leftPageIndex + 1;
        
        // 每个指示器占用的宽度，第一个指示器的中心X坐标为其一半
        final float indicatorSpacing = inactiveRadius * 2 + dotSpacing;
        // Dot i is centered at (2i + 1) x startX, the middle of its slot; at density 1 the slots
        // are 16 px, so centers fall at 8, 24, 40.
        final float startX = indicatorSpacing / 2;

        // 绘制所有指示器
        for (int i = 0; i < pageCount; i++) {
            // 正在滑动的两个页面在左侧页面处一并绘制
            if (isOffsetActive && (i == leftPageIndex || i == rightPageIndex)) {
                // Both transition shapes are drawn when the loop reaches the left index, and the
                // continue below skips the right index so that it is not drawn twice.
                if (i == leftPageIndex) {
                    // 两个页面指示器中心的X坐标
                    final float fromX = (i * 2 + 1) * startX;
                    final float toX = (i * 2 + 3) * startX;
                    
                    // 左侧点的动画
                    final int leftAlpha = 168 - (int)(pageOffset * 69);
                    float leftRadius;
                    float rightRadius;
                    float currentToX;
                    
                    // In the first half the active dot shrinks at fromX while a growing circle
                    // reaches out, its center moving from fromX + activeRadius to toX. In the
                    // second half the circle at fromX grows back to the small radius while the far
                    // one shrinks away, sliding back from toX. At density 1, i = 0 and offset
                    // 0.25, the radii are 3 and 1 and the far center is 18.
                    if (pageOffset < 0.5f) {
                        // 半径：左侧变小，右侧变大
                        rightRadius = pageOffset * activeRadius;
                        leftRadius = activeRadius - rightRadius;
                        currentToX = pageOffset * 2 * (inactiveRadius * 2 + dotSpacing - activeRadius) + (fromX + activeRadius);
                    } else {
                        leftRadius = pageOffset * inactiveRadius;
                        rightRadius = inactiveRadius - leftRadius;
                        currentToX = toX - (pageOffset * 2 - 1) * (dotSpacing + inactiveRadius);
                    }
                    
                    // 绘制过渡态点
                    paint.setAlpha(leftAlpha);
                    drawMetaball(canvas, fromX, currentToX, centerY, leftRadius, rightRadius, paint);
                    
                    // 右侧点的动画
                    final int rightAlpha = 99 + (int)(pageOffset * 69);
                    float leftRadius2;
                    float rightRadius2;
                    float currentFromX2;
                    
                    // This mirrors the left shape. In the first half a circle growing from nothing
                    // travels from toX - inactiveRadius to fromX while the dot at toX shrinks to
                    // half the small radius. In the second half the dot at toX grows to the active
                    // radius as the other shrinks away, moving to toX - activeRadius.
                    if (pageOffset < 0.5f) {
                        currentFromX2 = toX - inactiveRadius - pageOffset * 2 * (dotSpacing + inactiveRadius);
                        leftRadius2 = pageOffset * inactiveRadius;
                        rightRadius2 = inactiveRadius - leftRadius2;
                    } else {
                        // 半径：左侧变小，右侧变大
                        rightRadius2 = pageOffset * activeRadius;
                        leftRadius2 = activeRadius - rightRadius2;
                        currentFromX2 = (pageOffset * 2 - 1) * (inactiveRadius * 2 + dotSpacing - activeRadius) + fromX;
                    }
                    
                    // 绘制过渡态点
                    paint.setAlpha(rightAlpha);
                    drawMetaball(canvas, currentFromX2, toX, centerY, leftRadius2, rightRadius2, paint);
                }
                continue; // 跳过这个点的常规绘制
            }
            
            // 绘制普通指示器
            final boolean isActive = (i == currentPage);
            final float centerX = (i * 2 + 1) * startX;
            
            // 决定使用哪个半径和透明度
            final float currentRadius = isActive ? activeRadius : inactiveRadius;
            final int currentAlpha = isActive ? 168 : 99;
            
            // 绘制点
            paint.setAlpha(currentAlpha);
            canvas.drawCircle(centerX, centerY, currentRadius, paint);
        }
    }

    /**
     * 绘制metaball过渡形态
     */
    private void drawMetaball(Canvas canvas, float leftX, float rightX, int centerY, 
                             float leftRadius, float rightRadius, Paint paint) {
        path.reset();
        // 绘制左侧圆形
        if (leftRadius != 0) {
            path.addCircle(leftX, centerY, leftRadius, Path.Direction.CW);
        }
            
        // 绘制右侧圆形
        if (rightRadius != 0) {
            path.addCircle(rightX, centerY, rightRadius, Path.Direction.CW);
        }
        
        // 计算连接两个圆的变形区域
        if (leftRadius != 0 && rightRadius != 0) {
            // The bridge pivots on a split point at distance v from the left center, which divides
            // the gap in the ratio of the radii. p and m are where tangents from that point touch
            // each circle, measured along the axis from its center (r squared over distance), and
            // the square roots give their heights above centerY. For centers 16 apart with radii 4
            // and 2: v is about 10.67, p is 1.5 and m is 0.75. Real tangent points need v >=
            // leftRadius and d - v >= rightRadius; otherwise the square root of a negative gives
            // NaN.
            float d = rightX - leftX;
            float v = leftRadius * d / (leftRadius + rightRadius);
            float p = (leftRadius * leftRadius) / v;
            
            // 计算左侧连接点
            leftAnchor.x = leftX + p;
            leftAnchor.y = centerY - (float) Math.sqrt(leftRadius * leftRadius - p * p);
            
            // 计算右侧连接点
            float m = rightRadius * rightRadius / (d-v);
            rightAnchor.x = rightX - m;
            rightAnchor.y = centerY - (float) Math.sqrt(rightRadius * rightRadius - m * m);
            
            // 绘制上下连接区域
            path.moveTo(leftAnchor.x, leftAnchor.y);
            path.quadTo(leftX + v, centerY, rightAnchor.x, rightAnchor.y);
            path.lineTo(rightAnchor.x, centerY + (centerY - rightAnchor.y));
            path.quadTo(leftX + v, centerY, leftAnchor.x, centerY + (centerY - leftAnchor.y));
            path.close();
        }
        
        // 绘制连接路径
        canvas.drawPath(path, paint);
    }

    private static float dpToPx(Context context, float dp) {
        // Scales by the display density, so 4 dp at density 2 is 8 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
