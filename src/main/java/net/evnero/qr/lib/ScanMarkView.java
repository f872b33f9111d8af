/*
 * Draws a scan line that sweeps from the top of the view to its bottom while scanning runs, fading
 * out near the end of each pass. onSizeChanged derives every rectangle, the path and the line's
 * scale matrix from the new size, and drops any cached line bitmap. drawScanLine lazily renders
 * that bitmap once, then moves it down by mScanTranslate on each frame. startScan drives a
 * repeating ValueAnimator whose updates in onAnimationUpdate set the offset and alpha and request
 * a redraw; stopScan cancels it and resets both values.
 */
package net.evnero.qr.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanMarkView extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Fraction of each pass after which the line fades; at fraction 0.9 the alpha is 1 - 0.1 / 0.2
     * = 0.5.
     */
    private static final float ALPHA_RATIO = 0.8f;
    // 边框
    private int mPadding;
    // 扫描线大小
    private int mLineSize;
    // 四个角的长度
    private int mAngleSize;
    // 扫描线的偏移量
    private int mLinePadding;
    // 绘制扫描线颜色
    private int mLineColor;
    /**
     * Unscaled gradient image sized to mLineR; null from each size change until the next draw.
     */
    private Bitmap mLineBitmap;

    // 矩阵变换
    private Matrix mMatrix;

    /**
     * Outer view rectangle clockwise plus inner padded rectangle counter-clockwise, so under the
     * default winding fill the path covers only the padding band.
     */
    private final Path mDrawP;
    // view 可以绘制的范围
    private final Rect mViewR;
    // 可以绘制扫描的区域
    private final Rect mDrawR;
    // 扫描线区域
    private final Rect mLineR;
    // 扫描线y坐标偏移量 0 <= mScanTranslate <= mViewR.height
    private int mScanTranslate;

    // 扫描线透明度
    private float mScanLineAlpha;

    private Paint mPaint;
    private ValueAnimator mAnimator;
    /**
     * Set only by startScan and cleared only by stopScan; makes repeated calls no-ops and gates
     * drawing.
     */
    private boolean isScanStarting;
    private final List<Rect> mAngleRect;

    public ScanMarkView(Context context) {
        this(context, null);
    }

    public ScanMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All sizes are converted from dp to pixels here, and every rectangle stays empty until the
     * first onSizeChanged.
     */
    public ScanMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPadding = ConvertUtils.dp2px(2);
        mLineSize = ConvertUtils.dp2px(24);
        mAngleSize = ConvertUtils.dp2px(8);
        mLinePadding = ConvertUtils.dp2px(8);

        mLineColor = ColorUtils.getColor(R.color.colorAccent);

        mMatrix = new Matrix();

        mDrawP = new Path();

        mViewR = new Rect();
        mDrawR = new Rect();
        mLineR = new Rect();

        mScanTranslate = 0;
        mScanLineAlpha = 1.0f;

        isScanStarting = false;

        mAngleRect = new ArrayList<>();

        initData(context);
    }

    private void initData(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewR.set(0, 0, w, h);
        mLineR.set(mViewR);
        // Shifting left by one doubles the padding, taking it off the right edge only; the matrix
        // later adds it back on the left, which centres the line.
        mLineR.right -= mLinePadding << 1;
        // The height is half the width so a half disc of radius width / 2 fits exactly; a 552 px
        // wide line gives 276 px.
        mLineR.bottom = mLineR.width() / 2;

        // The 1.0f factor forces float division; a 276 px bitmap with a 72 px mLineSize scales by
        // about 0.26.
        float scaleY = mLineSize * 1.0f / mLineR.height();
        mMatrix.reset();
        mMatrix.postScale(1.0f, scaleY);
        // Only X is fixed here; drawScanLine overwrites the Y translation on every frame.
        mMatrix.postTranslate(mLinePadding, 0.0f);
        // The line bitmap was drawn for the old size; the next draw builds it again.
        mLineBitmap = null;

        // mDrawR is the view inset by mPadding on all four sides.
        Rect temp = new Rect(mViewR);
        temp.top += mPadding;
        temp.left += mPadding;
        temp.right -= mPadding;
        temp.bottom -= mPadding;

        mDrawR.set(temp);

        initAngleRect(temp);

        mDrawP.reset();
        mDrawP.addRect(new RectF(mViewR), Path.Direction.CW);
        mDrawP.addRect(new RectF(mDrawR), Path.Direction.CCW);
    }

    private void initAngleRect(Rect rect) {

        mAngleRect.clear();
        Rect corner = new Rect(rect);

        corner.right = corner.left + mAngleSize;
        corner.bottom = corner.top + mAngleSize;
        corner.offset(-mPadding, -mPadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mDrawR is empty before the first layout, so only the default drawing happens.
        if (mDrawR.isEmpty()) {
            super.onDraw(canvas);
        } else {
            // Drawn only while scanning; each animator update calls postInvalidate to get here
            // again.
            if (isScanStarting) {
                drawScanLine(canvas);
            }
        }
    }

    private void drawScanLine(Canvas canvas) {
        // Built lazily from mLineR on the first draw after a size change, and rebuilt if the
        // bitmap was recycled.
        Bitmap line = mLineBitmap;
        if (null == line || line.isRecycled()) {
            line = createLineBitmap();
            mLineBitmap = line;
        }

        // Only MTRANS_Y is replaced, so the scale and X offset from onSizeChanged survive;
        // postTranslate put it after the scale, so it is in view pixels.
        float[] values = new float[9];
        mMatrix.getValues(values);
        values[Matrix.MTRANS_Y] = mScanTranslate;
        mMatrix.setValues(values);

        // An alpha of 0.5 gives (int) 127.5 = 127.
        mPaint.setAlpha((int) (255 * mScanLineAlpha));
        canvas.drawBitmap(line, mMatrix, mPaint);

        // The paint is shared with createLineBitmap, so it goes back to full opacity.
        mPaint.setAlpha(255);
    }

    private Bitmap createLineBitmap() {
        Rect rect = new Rect(mLineR);
        // The bitmap is kept at full size; the matrix squeezes it to mLineSize when drawn.
        Bitmap line = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        actualDrawScanLine(new Canvas(line), rect);
        return line;
    }

    private void actualDrawScanLine(Canvas canvas, Rect rect) {
        // The circle sits at the middle of the bottom edge with radius width / 2, so its upper
        // half touches the left, right and top edges.
        int cy = rect.bottom;
        int cr = (rect.width() >> 1);
        int cx = (rect.width() >> 1);
        int color = mLineColor;
        int transparentColor = ColorUtils.setAlphaComponent(color, 0);

        // Full colour at the centre fading to transparent at the rim gives a line brightest at its
        // bottom edge.
        RadialGradient gradient = new RadialGradient(cx, cy, cr, color, transparentColor, Shader.TileMode.CLAMP);
        mPaint.setShader(gradient);
        // The whole bitmap is filled with translucent_real first, then the disc is drawn over it.
        canvas.drawColor(ColorUtils.getColor(R.color.translucent_real));
        canvas.drawCircle(cx, cy, cr, mPaint);
        // Cleared so later bitmap draws with this paint are not shaded.
        mPaint.setShader(null);
    }

    /**
     * Each start builds a new animator going from 0 to 1 over 2800 ms and repeating until
     * cancelled; DecelerateInterpolator slows the line as it nears the bottom.
     */
    public void startScan() {
        if (isScanStarting) {
            return;
        }
        isScanStarting = true;
        mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mAnimator.setDuration(2800);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(this);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.start();
    }

    public void stopScan() {
        if (!isScanStarting) {
            return;
        }
        isScanStarting = false;
        if (null != mAnimator) {
            // Listeners are removed before cancel so no late update moves the line again.
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            // Resetting makes the next start begin at the top at full opacity.
            mScanTranslate = 0;
            mScanLineAlpha = 1.0f;
            mAnimator = null;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // This is the interpolated fraction, so it already reflects the deceleration.
        float fraction = animation.getAnimatedFraction();
        // A view height of 800 and fraction 0.5 gives 400.
        mScanTranslate = (int) (mViewR.height() * fraction);
        if (fraction > ALPHA_RATIO) {
            mScanLineAlpha = 1.0f - (fraction - ALPHA_RATIO) / (1.0f - ALPHA_RATIO);
        } else {
            mScanLineAlpha = 1.0f;
        }
        // postInvalidate works from any thread and schedules onDraw.
        postInvalidate();
    }
}
