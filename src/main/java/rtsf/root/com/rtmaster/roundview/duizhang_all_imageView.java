/*
 * Draws a ring chart of three amounts, with a percentage label on each slice, from a JSON response
 * passed to the four-argument constructor. onMeasure builds the paints, takes the centre and
 * radius from the supplied size and turns each amount into a start and sweep angle. onDraw reads
 * those fields to paint the slices, the centre disc and the labels, so it depends on a measure
 * pass having run first. When every amount is zero or the return share is NaN, a placeholder text
 * is drawn over a full circle.
 */
package rtsf.root.com.rtmaster.roundview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;

/**
 * 占比率饼状图
 */

public class duizhang_all_imageView extends View {
    /**
     * Slice paints for the three amounts, a white paint for the centre disc and a white centred
     * text paint; all are created in onMeasure.
     */
    Paint Installpaint, Updatepaint, Returnpaint, paint, Textpaint;
    /**
     * 开始绘制圆弧的角度
     */
    float firstcode, secondcode, thridcode;
    /**
     * 第一个扇形，所占比率角
     */
    float Installcode;
    /**
     * 第二、三个扇形，所占比率角
     */
    float Updatecode, Returncode;
    /**
     * Centre (x, y) and radius are derived in onMeasure from height and width, which only the
     * four-argument constructor sets.
     */
    int radius;
    int height, width;
    int x, y;
    double Install, Update, Return, all;
    JSONObject jsonObject;
    Context context;

    public duizhang_all_imageView(Context context) {
        super(context);
        this.context = context;
    }

    public duizhang_all_imageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public duizhang_all_imageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 传入控件的高度、宽度和数据
     */
    public duizhang_all_imageView(Context context, int viewHeight, int viewWidth, JSONObject obj) {
        // The other constructors leave the size at 0 and jsonObject unset, while onMeasure reads
        // jsonObject.
        super(context);
        this.context = context;
        height = viewHeight;
        width = viewWidth;
        jsonObject = obj;
    }

    /**
     * 测量时初始化画笔，并计算圆心、半径和各扇形的角度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        Installpaint = new Paint();
        {//安装单颜色

            Installpaint.setAntiAlias(true);
            Installpaint.setColor(getResources().getColor(R.color.install));
            Installpaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        Updatepaint = new Paint();
        {//维修单颜色
            Updatepaint.setAntiAlias(true);
            Updatepaint.setColor(getResources().getColor(R.color.update));
            Updatepaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        Returnpaint = new Paint();
        {//退货单颜色
            Returnpaint.setColor(getResources().getColor(R.color.reback));
            Returnpaint.setAntiAlias(true);
            Returnpaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        paint = new Paint();
        {//背景颜色
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        Textpaint = new Paint();
        {
            Textpaint.setAntiAlias(true);//抗锯齿
            Textpaint.setColor(Color.WHITE);
            Textpaint.setStyle(Paint.Style.FILL);
            Textpaint.setTextAlign(Paint.Align.CENTER);//字体居中
            Textpaint.setTextSize(30);//字体大小

        }
        //.在这我们来获得x,y,radius（画圆）
        x = width / 2;
        y = height / 2;
        // The centre comes from the supplied size, not the measured one; e.g. width 600 and height
        // 400 give x 300, y 200 and radius 200, the smaller half.
        radius = x > y ? y : x;


        //3.在这我们来获得饼状比率
        try {
            // Angles are canvas degrees, with 0 at three o'clock and positive running clockwise,
            // so -90 starts at twelve o'clock. Each sweep is the amount's share of 360, and each
            // start is the previous start plus its sweep. Example: total 200 with amounts 50, 100
            // and 50 gives sweeps 90, 180, 90 and starts -90, 0, 180. A total of 0 makes the
            // shares NaN or infinite.
            if (Integer.parseInt(jsonObject.getString("status")) == 1) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject setup, service, returned;
                setup = data.getJSONObject("setup");
                service = data.getJSONObject("service");
                returned = data.getJSONObject("returned");
                all = Double.parseDouble(data.getString("totalAmount"));
                Install = Double.parseDouble(setup.getString("countAmount"));
                Update = Double.parseDouble(service.getString("countAmount"));
                Return = Double.parseDouble(returned.getString("countAmount"));
                Installcode = (float) ((Install / all) * 360);
                firstcode = -90;//从正上方开始绘制
                secondcode = Installcode + firstcode;
                Updatecode = (float) ((Update / all) * 360);//计算维修单所占比率角
                thridcode = secondcode + Updatecode;
                Returncode = (float) ((Return / all) * 360);//计算退货单所占比率角
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("okmnjiuuhbygv", "onDraw:  x " + x);
        Log.i("okmnjiuuhbygv", "onDraw:  y " + y);
        Log.i("okmnjiuuhbygv", "onDraw:  r " + radius);
        canvas.drawCircle(x, y, radius, Installpaint);

        /**
         * 在这获得一个矩形大小，用于画弧形
         */
        RectF arc = null;
        // The arc bounds are a square of side 2·radius. In a wide view it is centred horizontally
        // and touches the top; otherwise it starts at the left edge and is centred on the actual
        // height from getHeight.
        if (x > y) {
            float left = x - radius;
            float top = 0;
            float right = x + radius;
            float bottom = radius * 2;
            arc = new RectF(left, top, right, bottom);
        } else {
            float left = 0;
            float top = getHeight() / 2 - radius;
            float right = radius * 2;
            float bottom = getHeight() - (getHeight() / 2 - radius);
            arc = new RectF(left, top, right, bottom);
        }

        /**
         * 画弧形
         */
        canvas.drawArc(arc, firstcode, Installcode, true, Installpaint);
        canvas.drawArc(arc, secondcode, Updatecode, true, Updatepaint);
        canvas.drawArc(arc, thridcode, Returncode, true, Returnpaint);
        // The white disc with a fixed 130-pixel radius, drawn over the slices, turns the pie into
        // a ring; the labels drawn afterwards sit on top of it.
        canvas.drawCircle(x, y, 130, paint);

        /**
         * 获取扇形中线处文字的坐标
         */
        float moveX = 0F, moveY = 0F;

        // A slice gets a label only when its sweep is a number and non-zero, so a zero amount, or
        // 0 over a zero total, draws no label.
        if (!Float.isNaN(Installcode) && Installcode != 0f) {
            // The label sits at 60% of the radius from the centre (x, y) along the sector's middle
            // angle.
            double a = (double) (Installcode / 2 + firstcode); // 度数x
            // All branches give x + 0.6·radius·cos(a), y + 0.6·radius·sin(a), with the negative
            // case flipping the sign of the sine; angles above 180 fall to (0, 0). Example: radius
            // 200 at (300, 200) and a 90° first slice give a = -45 and about (384.9, 115.1).
            if (a < 0) {
                //当前角度为负
                a = Math.abs(a);
                moveX = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(a)));
                moveY = (float) (y - radius * 0.6 * Math.sin(Math.toRadians(a)));
            } else if (0 < a && a <= 90) {
                //当前角度在0-90
                moveX = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(a)));
                moveY = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(a)));
            } else if (90 < a && a <= 180) {
                //当前角度在90-180
                moveX = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(a)));
                moveY = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(a)));
            } else if (a == 0) {
                moveX = (float) (x + radius * 0.6);
                moveY = (float) (y);
            } else {
                moveX = 0F;
                moveY = 0F;
            }
            //在坐标处绘制文字
            canvas.drawText(String.valueOf((int) Math.rint((Install / all) * 100) + "%安装单"), moveX, moveY, Textpaint);
        }
        if (!Float.isNaN(Updatecode) && Updatecode != 0f) {
            // This slice's middle is measured from secondcode; in the example a = 90 puts the
            // label at (300, 320), straight below the centre. This chain also accepts 180–270 and
            // sends angles past 270 to (0, 0).
            double a = (double) (Updatecode / 2 + secondcode); // 度数x
            if (a < 0) {
                //当前角度为负
                a = Math.abs(a);
                moveX = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(a)));
                moveY = (float) (y - radius * 0.6 * Math.sin(Math.toRadians(a)));
            } else if (0 < a && a <= 90) {
                //当前角度在0-90
                moveX = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(a)));
                moveY = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(a)));
            } else if (90 < a && a <= 180) {
                //当前角度在90-180
                moveX = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(a)));
                moveY = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(a)));
            } else if (180 < a && a <= 270) {
                //当前角度在180-270
                moveX = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(a)));
                moveY = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(a)));
            } else if (a == 0) {
                moveX = (float) (x + radius * 0.6);
                moveY = (float) (y);
            } else {
                moveX = 0F;
                moveY = 0F;
            }
            canvas.drawText(String.valueOf((int) Math.rint((Update / all) * 100) + "%维修单"), moveX, moveY, Textpaint);
        }
        if (!Float.isNaN(Returncode) && Returncode != 0f) {
            // Example continued: a = 180 + 45 = 225 falls in the 180–270 branch and gives about
            // (215.1, 115.1), upper left.
            double a = (double) (Returncode / 2 + thridcode); // 度数x
            if (a < 0) {
                //当前角度为负
                a = Math.abs(a);
                moveX = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(a)));
                moveY = (float) (y - radius * 0.6 * Math.sin(Math.toRadians(a)));
            } else if (0 < a && a <= 90) {
                //当前角度在0-90
                moveX = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(a)));
                moveY = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(a)));
            } else if (90 < a && a <= 180) {
                //当前角度在90-180
                moveX = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(a)));
                moveY = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(a)));
            } else if (180 < a && a <= 270) {
                //当前角度在180-270
                moveX = (float) (x + radius * 0.6 * Math.cos(Math.toRadians(a)));
                moveY = (float) (y + radius * 0.6 * Math.sin(Math.toRadians(a)));
            } else if (a == 0) {
                moveX = (float) (x + radius * 0.6);
                moveY = (float) (y);
            } else {
                moveX = 0F;
                moveY = 0F;
            }
            // The return percentage is whatever remains after the other two rounded values, so the
            // three labels add to 100; e.g. equal thirds give 33, 33 and 100 - rint(33.33 + 33) =
            // 34.
            canvas.drawText(String.valueOf(100 - (int) Math.rint((Install / all) * 100 + (int) Math.rint((Update / all) * 100)) + "%退货单"), moveX, moveY, Textpaint);
        }
        // When the status is not 1, all amounts keep their default 0, so this placeholder also
        // shows in that case.
        if (all == 0 && Update == 0 && Return == 0 && Install == 0) {
            canvas.drawCircle(x, y, radius, Installpaint);
            canvas.drawText("暂无金额", x, y, Textpaint);
        }
        // Returncode is NaN when both the return amount and the total are 0, which also draws the
        // placeholder.
        if (Float.isNaN(Returncode) && Float.isNaN(Returncode) && Float.isNaN(Returncode)) {
            canvas.drawCircle(x, y, radius, Installpaint);
            canvas.drawText("暂无金额", x, y, Textpaint);
        }
    }
}
