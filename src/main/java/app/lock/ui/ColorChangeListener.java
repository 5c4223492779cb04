/*
 * Callback that receives three color ints, named outer, inner and val.
 */
package app.lock.ui;

public interface ColorChangeListener
{
    public void onColorChanged(int outerColor, int innerColor, int valColor);
}
