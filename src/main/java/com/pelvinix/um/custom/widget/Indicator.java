/*
 * Draws a centered row of num white ring dots and one filled dot that slides across them as a
 * pager scrolls. updateOffset turns a page position and scroll fraction into a pixel offset, and
 * setNum re-centers the row for a new count. draw paints the rings first and then the filled dot.
 */
package com.pelvinix.um.custom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvinix.umserver.R;

public class Indicator extends View {
    private int num = 0;
    /**
     * Dot radius; dot centers sit 3*RADIUS apart, so rings 2*RADIUS wide leave a gap of one RADIUS
     * between them.
     */
    private float RADIUS = 6;
    /**
     * With RADIUS 6 the centers sit at y = 15.
     */
    private float CY = RADIUS + 9;
    private float CX = 0;
    private float offset;

    private Paint mPaintH, mPaintS;
    private int screenWidth;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyIndicator);
        // MyIndicator_num is the dot count. The default of 0 draws nothing.
        num = array.getInt(R.styleable.MyIndicator_num, 0);
        // Center the row of dots horizontally
        CX = (screenWidth - (num*3 - 1) * RADIUS) * 0.5f;
        array.recycle();
        initPaint();
    }

    public void updateOffset(int position , float positionOffset){

        // Example with RADIUS 6: position 1 and positionOffset 0.5 give 18 + 9 = 27 px, halfway
        // between the second and third dots.
        offset = position*3*RADIUS + positionOffset*3*RADIUS;
        invalidate();
    }
    public void setNum(int num){
        this.num = num;
        // Example: screenWidth 1080 and num 3 give a row width of (9 - 1) * 6 = 48, so CX = (1080
        // - 48) * 0.5 = 516.
        CX = (screenWidth - (num*3 - 1) * RADIUS) * 0.5f;
        invalidate();
    }
    private void initPaint(){
        mPaintH = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintH.setStyle(Paint.Style.STROKE);
        mPaintH.setStrokeWidth(2);
        mPaintH.setColor(Color.WHITE);

        mPaintS = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintS.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (int i = 0; i < num; i++) {
            canvas.drawCircle(CX + RADIUS + i*3*RADIUS, CY, RADIUS, mPaintH);
        }
        // The filled dot is drawn only when there is at least one ring to sit on.
        if(num > 0)
            canvas.drawCircle(CX + RADIUS + offset ,CY, RADIUS, mPaintS);

    }
}
