package com.getui.gs.ias.floatwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 悬浮窗里的一个控件框
 */
public class LineAggregate extends View {
    final RectF rect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineAggregate(Context context, RectF rect, int color) {
        super(context);
        this.rect = rect;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
    }

    void setLineWidth(float width) {
        paint.setStrokeWidth(width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(rect, paint);
    }
}
