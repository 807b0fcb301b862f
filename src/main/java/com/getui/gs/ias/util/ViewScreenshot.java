/*
 * Renders a View into a Bitmap. The first attempt draws the whole root view onto a canvas that is
 * shifted and clipped to the view's on-screen rectangle, which gives an RGB_565 bitmap of just the
 * visible area. If that throws, a fallback draws the view itself onto a white ARGB_8888 bitmap of
 * the view's full size, with a scale applied. Null is returned only when both attempts fail.
 */
package com.getui.gs.ias.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

public class ViewScreenshot {

    private static float widthScale = -1;
    private static float heightScale = -1;

    /**
     * @param view 要截图的View
     * @return 成功时返回bitmap对象，失败时，返回null
     */
    public static Bitmap captureView(View view) {

        try {
            View screenView = view.getRootView();
            Bitmap bitmap = null;
            Rect visibleRect = new Rect();
            // A view that is partly off screen gets a smaller rectangle; a zero-size one makes
            // createBitmap throw, which sends control to the fallback.
            view.getGlobalVisibleRect(visibleRect);

            int w = visibleRect.width();
            int h = visibleRect.height();

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Shifting by the rectangle's origin moves its top-left corner to (0,0); for example,
            // left 10 and top 20 shift the drawing by (-10,-20).
            canvas.translate(-visibleRect.left, -visibleRect.top);
            canvas.clipRect(visibleRect);
            screenView.draw(canvas);
            return bitmap;
        } catch (Throwable e) {

            // 上面方式失败时，用下面方式进行截图
            try {
                int imageViewReduceScaleParentWidth = view.getWidth();
                int imageViewReduceScaleParentHeight = view.getHeight();

                double scale = computeScale(view);
                //缩小之后的值
                int reduceImageViewReduceScaleParentWidth = (int) (view.getWidth() / scale);
                int reduceImageViewReduceScaleParentHeight = (int) (view.getHeight() / scale);

                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                Bitmap newBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);

                Canvas c = new Canvas(newBitmap);

                float scaleWidth = reduceImageViewReduceScaleParentWidth / imageViewReduceScaleParentWidth;
                float scaleHeight = reduceImageViewReduceScaleParentHeight / imageViewReduceScaleParentHeight;

                c.scale(scaleWidth, scaleHeight);

                c.drawColor(Color.WHITE);
                view.draw(c);

                return newBitmap;
            } catch (Exception e2) {
                Logger.error(e2);
            }

        }

        return null;
    }

    /**
     * Takes the larger of the height and width ratios when either is above 1, otherwise 1; with
     * both fields at -1, positive sizes give negative ratios, so the result is 1.
     */
    private static double computeScale(View v) {
        double s;
        double i = v.getHeight() / heightScale;
        double j = v.getWidth() / widthScale;
        if (i > 1 || j > 1) {
            s = Math.max(i, j);
        } else {
            s = 1.0d;
        }
        return s;
    }
}
