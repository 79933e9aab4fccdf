/*
 * Draws a vertical strip of 27 index labels, A to Z followed by #, in equal-height cells, and
 * reports the label under the finger to a registered callback. onDraw and onTouchEvent divide the
 * height in the same way, so the label reported on touch is the one drawn at that spot. Touches do
 * nothing until setOnStrSelectCallBack has been given a callback.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

//右侧字母索引条：从上到下为A-Z和#，触摸时回调所选字母
public class SideBar extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ISideBarSelectCallBack callBack;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnStrSelectCallBack(ISideBarSelectCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is the cell height. For example, a height of 540 gives cells of 20. The text size
        // is 80% of the smaller of the cell height and the view width, so letters fit in both
        // directions.
        float cell = (float) getHeight() / LETTERS.length();
        paint.setTextSize(Math.min(cell, getWidth()) * 0.8f);
        for (int i = 0; i < LETTERS.length(); i++) {
            // The baseline sits 0.8 of a cell down, so each glyph stays inside its own cell. The x
            // position is the centre because the paint uses CENTER alignment.
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, y = 45 on a 540-high view gives 45 / 540 * 27 = 2.25, which truncates to 2,
        // or "C". A small negative y truncates toward zero and maps to "A". A y at or beyond the
        // height gives 27 or more, which the check below drops.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        if (index >= 0 && index < LETTERS.length() && callBack != null) {
            callBack.onSelectStr(index, LETTERS.substring(index, index + 1));
        }
        // Returning true for every event keeps the move events of the gesture coming, so the
        // callback fires again as the finger slides, possibly with the same letter.
        return true;
    }

    public interface ISideBarSelectCallBack {
        void onSelectStr(int index, String selectStr);
    }
}
