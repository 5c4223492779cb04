/*
 * Part of the stand-in for the lock-pattern library (not served): a 3×3 grid of dots. A drag
 * through the dots draws a pattern, handed on as the chars '0'..'8' of its cells in order, the one
 * encoding that LockPatternFragment returns and LockPatternActivity compares. In stealth mode the
 * path is not shown.
 */
package group.pals.android.lib.ui.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class LockPatternView extends View {
    public interface Listener {
        void onPatternStart();

        void onPatternDetected(char[] pattern);
    }

    private final StringBuilder cells = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean stealth;
    private final Listener listener;

    public LockPatternView(Context context, boolean stealth, Listener listener) {
        super(context);
        this.stealth = stealth;
        this.listener = listener;
        paint.setStrokeWidth(8);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int cell) {
        return (cell % 3 + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        return (cell / 3 + 0.5f) * cellSize();
    }

    /** The cell whose dot is under the finger, or -1 between dots. */
    private int cellAt(float x, float y) {
        int column = (int) (x / cellSize());
        int row = (int) (y / cellSize());
        if (column < 0 || column > 2 || row < 0 || row > 2) {
            return -1;
        }
        int cell = row * 3 + column;
        return Math.hypot(x - centerX(cell), y - centerY(cell)) <= cellSize() / 3 ? cell : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cells.setLength(0);
            listener.onPatternStart();
        }
        int cell = cellAt(event.getX(), event.getY());
        if (cell >= 0 && cells.indexOf(String.valueOf((char) ('0' + cell))) < 0) {
            cells.append((char) ('0' + cell));
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && cells.length() > 0) {
            listener.onPatternDetected(cells.toString().toCharArray());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            boolean drawn = !stealth && cells.indexOf(String.valueOf((char) ('0' + i))) >= 0;
            paint.setColor(drawn ? Color.rgb(0, 150, 136) : Color.GRAY);
            canvas.drawCircle(centerX(i), centerY(i), cellSize() / 8, paint);
        }
        for (int i = 1; !stealth && i < cells.length(); i++) {
            int from = cells.charAt(i - 1) - '0';
            int to = cells.charAt(i) - '0';
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
    }
}
