package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Sizes, tinted backgrounds and the window's system bars.
 */
public class DimenUtil {

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /** Sets the drawable as the view's background, tinted with the colour. */
    public static void setTintedBackground(Context context, View view, int drawableRes, int color) {
        Drawable background = ContextCompat.getDrawable(context, drawableRes).mutate();
        background.setTint(color);
        view.setBackground(background);
    }

    /**
     * Lays the window out edge to edge and styles each system bar: a translucent bar shows the
     * content behind it, otherwise it takes the colour resource (-1 for none). Each fit flag pads
     * the container by that bar's height, so its content stays clear of the bar. The bar icons
     * turn dark on a light bar.
     */
    public static void applyWindowInsets(Activity activity, View container,
                                         boolean statusTranslucent, int statusColorRes, boolean fitStatusBar,
                                         boolean navigationTranslucent, int navigationColorRes, boolean fitNavigationBar) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        int statusColor = barColor(activity, statusTranslucent, statusColorRes);
        int navigationColor = barColor(activity, navigationTranslucent, navigationColorRes);
        window.setStatusBarColor(statusColor);
        window.setNavigationBarColor(navigationColor);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(ColorUtils.calculateLuminance(statusColor) > 0.5);
        controller.setAppearanceLightNavigationBars(ColorUtils.calculateLuminance(navigationColor) > 0.5);

        final int left = container.getPaddingLeft();
        final int top = container.getPaddingTop();
        final int right = container.getPaddingRight();
        final int bottom = container.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(container, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(left + bars.left, top + (fitStatusBar ? bars.top : 0),
                    right + bars.right, bottom + (fitNavigationBar ? bars.bottom : 0));
            return insets;
        });
        ViewCompat.requestApplyInsets(container);
    }

    private static int barColor(Context context, boolean translucent, int colorRes) {
        return translucent || colorRes == -1 ? Color.TRANSPARENT : ContextCompat.getColor(context, colorRes);
    }
}
