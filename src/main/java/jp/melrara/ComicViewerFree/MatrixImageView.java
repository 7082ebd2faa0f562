/*
 * Places its picture through a private Matrix that touch gestures move and zoom, with an inertial
 * glide afterward. onTouch sorts gestures by Mode: one finger drags, two fingers drag and
 * pinch-zoom around their midpoint, a press in the bottom fifth calls setSeekBar, and a motionless
 * tap asks the host for the next page. The context must be a ComicViewerAct because those calls
 * cast it. After a drag ends, a Runnable posted on the handler calls redraw every interval
 * milliseconds, shifting the image by a decaying speed until it stops. Line is a nested helper for
 * intersections and angles of lines, rays and segments.
 */
package jp.melrara.ComicViewerFree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/*
 * 独自Matrix ImageView
 * ドラッグでの移動(慣性付き)、ピンチでの拡大縮小、画面下部をタッチしたときのシークバー表示
 */
public class MatrixImageView extends ImageView implements View.OnTouchListener{

    /**
     * Milliseconds between inertia frames, so a glide runs at about 40 frames per second.
     */
    private int interval = 25;
    private Handler handler = new Handler();
    private Runnable runnable;

    // モード用Enum
    enum Mode {
        /**
         * SEEK marks a press that began in the bottom fifth; its release neither pages nor glides.
         */
        NONE, ONE_POINT, TWO_POINT, SEEK
    }
    
    /**
     * The image's whole placement; every change is applied here and pushed with setImageMatrix,
     * which only takes effect because initView sets the MATRIX scale type.
     */
    private Matrix matrix = new Matrix();

    // 2点間距離用
    private float oldDist = 0;

    // ズーム中点算出用pointF
    private PointF mid = new PointF();

    // 現在の変倍率
    private float curRatio = 1;

    private boolean inertial = true;

    // 慣性の減衰率
    private float speedDecRatio = 0.80f;
    private float angleSpeedDecRatio = 0.80f;

    /**
     * Last finger position, or midpoint of two fingers; drag deltas are measured from it, and
     * redraw advances it with the glide.
     */
    private PointF previous = new PointF();
    /**
     * Latest per-event movement in pixels, reused as the starting speed of the glide.
     */
    private PointF speed = new PointF();
    private float angleSpeed = 0;

    /**
     * The press point is stored truncated to whole pixels; a release at the same whole-pixel point
     * counts as a tap.
     */
    private float touchX = 0, touchY = 0, releaseX = 0, releaseY = 0;

    // 画面端の余白幅
    private float margin = 50;

    private Mode mode = Mode.NONE;
    
    private boolean isLoad = false;

    public MatrixImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }
    
    public MatrixImageView(Context context) {
        this(context, null);
    }
    public MatrixImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    private void initView(Context context, AttributeSet attrs, int defStyle) {
    	
        this.setScaleType(ImageView.ScaleType.MATRIX);
        this.setOnTouchListener(this);
        
        // Reposts itself only while some speed remains, so the loop ends by itself once the glide
        // fades; it is posted once at construction and again after each drag.
        runnable = new Runnable() {
            public void run() {
                redraw();

                if (speed.x != 0 || speed.y != 0) {
                    handler.postDelayed(this, interval);
                }
            }
        };
        handler.postDelayed(runnable, interval);
    }

    private void redraw() {
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Read on every frame, so turning "inertial" off in the preferences takes effect on the
        // next frame.
        inertial = pref.getBoolean("inertial", true);

        float[] mValues = new float[9];
        if (mode == Mode.NONE && inertial) {
            matrix.getValues(mValues);
            float offsetX = (previous.x - speed.x + mValues[2]) / mValues[0];
            float offsetY = (previous.y - speed.y + mValues[5]) / mValues[4];
            previous.set(previous.x + speed.x, previous.y + speed.y);
            matrix.postTranslate(speed.x, speed.y);
            matrix.postRotate(angleSpeed, previous.x, previous.y);

            // Each frame keeps 80% of the speed and zeroes any component under one pixel: a 10 px
            // fling moves 10, 8, 6.4 … 1.07 px over 11 frames, about 46 px in all, before the 0.86
            // px remainder is cut to 0.
            speed.set(speed.x * speedDecRatio, speed.y * speedDecRatio);
            if (-1 < speed.x && speed.x < 1) {
                speed.x = 0;
            }
            if (-1 < speed.y && speed.y < 1) {
                speed.y = 0;
            }

            angleSpeed *= angleSpeedDecRatio;
            if (-1 < angleSpeed && angleSpeed < 1) {
                angleSpeed = 0;
            }

            setImageMatrix(matrix);

            if (speed.x == 0 && speed.y == 0) {
                handler.removeCallbacks(runnable);
            }
        }
    }

    public boolean onTouch(View v, MotionEvent ev) {
        ImageView view = (ImageView) v;
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
            // Zeroing the speeds stops a running glide the moment a finger lands.
            speed.set(0, 0);
            angleSpeed = 0;
            previous.set(ev.getX(), ev.getY());
            // The seek threshold uses integer division: for a height of 1280 it is 1280/5*4 =
            // 1024, so a press below y 1024 switches to SEEK and shows the host's seek bar.
            mode = Mode.ONE_POINT;

            //最下段をタッチしたときシークモードに入る
            if (ev.getY() > getHeight()/5 * 4){
                Context context = getContext();
                ((ComicViewerAct)context).setSeekBar();

                mode = Mode.SEEK;
            }

            break;

        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            // Every release ends the gesture, because mode returns to NONE below; after one of two
            // fingers lifts, the remaining finger's moves are ignored until a new press.
            if (mode != Mode.SEEK){
                //タップで次の画像へ (一本指のときだけ)
                if (mode == Mode.ONE_POINT && (int) touchX == (int)ev.getX() && (int) touchY == (int)ev.getY()) {


                    Context context = getContext();
                    
                    ComicViewerAct act = (ComicViewerAct)context;
                    // Example: nIndex 8, nextPage 2 and _nImageCount 10 give 10 < 10, which is
                    // false, so nextSearch runs instead of setNext.
                    if (act.nIndex + act.nextPage < act._nImageCount){
                        act.setNext();

                        //WindowManager取得
                        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                        //Display取得
                        Display disp = wm.getDefaultDisplay();
                        final int screen_width = disp.getWidth();
                        final int screen_height = disp.getHeight();

                        float[] mValues = new float[9];
                        Rect mRect = getDrawable().getBounds();
                        Matrix mMatrix = this.getImageMatrix();
                        mMatrix.getValues(mValues);

                        // Displayed size is the drawable bounds times the scale entries at indices
                        // 0 and 4; a wider-than-tall image moves along x by width minus screen
                        // width, any other by height minus screen height, also along x.
                        int width = (int) (mRect.width() * mValues[0]);
                        int height = (int) (mRect.height() * mValues[4]);

                        if (width >height){
                            mMatrix.postTranslate(width-screen_width,0);
                        }else{
                            mMatrix.postTranslate(height-screen_height,0);
                        }
                    }else{
                        act.nextSearch();
                    }
                } else {
                    // A drag or pinch release restarts the glide with the speed left by the last
                    // ACTION_MOVE.
                    releaseX = ev.getX();
                    releaseY = ev.getY();

                    handler.postDelayed(runnable, interval);
                }
            }
            mode = Mode.NONE;
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            previous.set(ev.getX(), ev.getY());
            oldDist = spacing(ev);
            // Fingers 10 px apart or less start no pinch: mode stays ONE_POINT and previous keeps
            // the first finger, which keeps the first pinch ratio from dividing by a near-zero
            // distance.
            if (oldDist > 10f) {
                midPoint(previous, ev);
                mode = Mode.TWO_POINT;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            PointF current;

            if (mode == Mode.ONE_POINT) {
                current = new PointF(ev.getX(), ev.getY());
            } else if (mode == Mode.TWO_POINT) {
                current = new PointF();
                midPoint(current, ev);
            } else {
                // In NONE or SEEK the move is not consumed and the matrix is not pushed.
                return false;
            }

            float[] mValues = new float[9];

            matrix.getValues(mValues);

            float offsetX = (current.x - previous.x + mValues[2]) / mValues[0];
            float offsetY = (current.y - previous.y + mValues[5]) / mValues[4];

            // Translating by the delta from previous makes the image follow the finger, or the
            // midpoint of two fingers.
            float translateX = current.x - previous.x;
            float translateY = current.y - previous.y;

            matrix.postTranslate(translateX, translateY);

            if (mode == Mode.TWO_POINT) {

                //２点タッチ距離計算
                float newDist = spacing(ev);
                //中点取得
                midPoint(mid, ev);

                // 現在値に対する変化率を算出
                final float ratio = newDist / oldDist;

                // 現在の変倍率に変化率を掛ける
                float tempRatio = curRatio * ratio;

                // 変倍率を0.1〜20の範囲に収める
                oldDist = newDist;
                curRatio = Math.max(0.1f, curRatio);
                curRatio = Math.min(20f, curRatio);

                // 範囲内に収まるときだけ拡大縮小する
                if (0.1f < tempRatio && tempRatio < 20f) {
                    // Example: curRatio 2 with fingers going from 100 to 150 px apart gives ratio
                    // 1.5 and tempRatio 3, so the image scales 1.5 times about the midpoint; at
                    // curRatio 15 the same move gives 22.5, the scale is skipped, yet oldDist is
                    // already 150 for the next ratio.
                    curRatio = tempRatio;
                    matrix.postScale(ratio, ratio, mid.x, mid.y);
                }
            }

            speed = new PointF(current.x - previous.x, current.y - previous.y);
            previous.set(current.x, current.y);
            break;
        }
        view.setImageMatrix(matrix);
        return true;
    }
    

    /** ２点間の距離を取得 **/
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so at least two pointers must be down, as they are for
        // ACTION_POINTER_DOWN and TWO_POINT moves.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /** ２点の中点を取得 **/
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Line through p1 and p2; type decides whether an intersection may lie anywhere on the line,
     * only on the ray from p1 through p2 (HALF), or only between the two points (SEGMENT).
     */
    static class Line {
        enum LineType {STRAIGHT, HALF, SEGMENT};

        public PointF p1, p2;
        public LineType type;

        public Line(PointF p1, PointF p2) {
            this(p1, p2, null);
        }

        public Line(PointF p1, PointF p2, LineType type){
            this.p1 = p1;
            this.p2 = p2;
            this.type = type == null ? LineType.STRAIGHT : type;
        }

        public PointF getIntersectionPoint(Line _line) {
            PointF resultPoint = null;
            PointF vThis = getVector();
            PointF vTarget = _line.getVector();

            // d is the cross product of the two directions; 0 means parallel or zero-length
            // vectors and yields null. Example: segment (0,0)-(2,0) against segment (1,-1)-(1,1)
            // gives d = 4 and s = t = 0.5, so the result is p1 + 0.5·(2,0) = (1,0).
            float d = cross(vThis, vTarget);
            if (d != 0) {
                float s = cross(vTarget, subtract(_line.p1, p1)) / (-d);
                float t = cross(vThis, subtract(p1, _line.p1)) / d;

                if (validateIntersect(s) && _line.validateIntersect(t)) {
                    vThis.x *= s;
                    vThis.y *= s;
                    resultPoint = new PointF(p1.x + vThis.x, p1.y + vThis.y);
                }
            }
            return resultPoint;
        }

        public float getAngle(Line _line) {
            PointF vThis = getVector();
            PointF vTarget = _line.getVector();

            // Signed angle in radians from this direction to the other, within −π to π, taken from
            // atan2 of their cross and dot products; (1,0) against (0,1) gives π/2.
            return (float) Math.atan2(
                vThis.x * vTarget.y - vThis.y * vTarget.x,
                vThis.x * vTarget.x + vThis.y * vTarget.y);
        }

        public PointF getVector() {
            return new PointF(p2.x - p1.x, p2.y - p1.y);
        }

        /**
         * Works on its arguments, which shadow the fields of the same names.
         */
        public PointF subtract(PointF p1, PointF p2) {
            return new PointF(p1.x - p2.x, p1.y - p2.y);
        }

        private boolean validateIntersect(float pos) {
            // pos is the intersection parameter along the line: any value is accepted for
            // STRAIGHT, 0 or more for HALF, and 0 to 1 for SEGMENT.
            if (LineType.HALF.equals(type)) {
                return 0 <= pos;
            }
            else if (LineType.SEGMENT.equals(type)) {
                return 0 <= pos && pos <= 1;
            }
            return true;
        }

        private float cross(PointF p1, PointF p2) {
            return p1.x * p2.y - p1.y * p2.x;
        }

        public String toString() {
            // Arrows show which ends run on: STRAIGHT gets one before and one after, HALF only
            // after, and SEGMENT prints just the four coordinates.
            String MARK = "---> ";
            String ret = "";
            if (LineType.STRAIGHT.equals(this.type)) {
                ret += MARK;
            }
            ret += "("+ this.p1.x +", "+ this.p1.y +", " + this.p2.x +", "+ this.p2.y +")";
            if (LineType.STRAIGHT.equals(this.type) || LineType.HALF.equals(this.type)) {
                ret += " --->";
            }
            return ret;
        }
    }
}
