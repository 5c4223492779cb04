/*
 * Tints surface colors by elevation, using values resolved from theme attributes. applyOverlay
 * changes a color only when overlays are enabled and the color, at full opacity, equals the
 * surface color. blend then layers the primary color over it by a fraction that grows with the
 * logarithm of the elevation in density-independent units. If that fraction is above zero, it also
 * composites the overlay color at a low alpha, and finally restores the input color's alpha.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;

import app.resources2.StyleableIds;

import attrs.AttrResolver;

import colors.ColorTools;

import graphics.AlphaUtils;

public class ElevationOverlay {
   /**
    * Math.round(5.1) is 5, so the overlay color is composited at alpha 5 out of 255.
    */
   private static final int OVERLAY_ALPHA = (int)Math.round(5.1D);
   private final boolean enabled;
   private final int overlayColor;
   private final int primaryColor;
   private final int surfaceColor;
   private final float density;

   public ElevationOverlay(Context context) {
      this(AttrResolver.resolveBoolean(context, StyleableIds.overlayEnabledAttr, false), ColorTools.resolveColor(context, StyleableIds.primaryColorAttr, 0), ColorTools.resolveColor(context, StyleableIds.overlayColorAttr, 0), ColorTools.resolveColor(context, StyleableIds.surfaceColorAttr, 0), context.getResources().getDisplayMetrics().density);
   }

   private boolean isSurfaceColor(int color) {
      // Alpha is forced to 255 before comparing, so translucent variants of the surface color also
      // get the overlay.
      return AlphaUtils.withAlpha(color, 255) == this.surfaceColor;
   }

   public float overlayFraction(float elevation) {
      // Zero or negative density or elevation gives 0, and the percentage is capped at 100. For
      // example, with density 2 and elevation 4: log1p(2) ≈ 1.0986, times 4.5 ≈ 4.94, plus 2 ≈
      // 6.94, giving ≈ 0.069.
      return this.density <= 0.0F || elevation <= 0.0F ? 0.0F : Math.min((float)Math.log1p((double)(elevation / this.density)) * 4.5F + 2.0F, 100.0F) / 100.0F;
   }

   public int blend(int color, float elevation) {
      float fraction = this.overlayFraction(elevation);
      int alpha = Color.alpha(color);
      // The color is layered at full opacity so the blend is not weakened by the input alpha,
      // which is put back at the end.
      color = ColorTools.layer(AlphaUtils.withAlpha(color, 255), this.primaryColor, fraction);
      int overlay;
      if (fraction > 0.0F) {
         overlay = this.overlayColor;
         if (overlay != 0) {
            color = ColorTools.composite(color, AlphaUtils.withAlpha(overlay, OVERLAY_ALPHA));
         }
      }

      return AlphaUtils.withAlpha(color, alpha);
   }

   public int applyOverlay(int color, float elevation) {
      return this.enabled && this.isSurfaceColor(color) ? this.blend(color, elevation) : color;
   }

   public int overlayFor(float elevation) {
      return this.applyOverlay(this.surfaceColor, elevation);
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public ElevationOverlay(boolean enabled, int primaryColor, int overlayColor, int surfaceColor, float density) {
      this.enabled = enabled;
      this.primaryColor = primaryColor;
      this.overlayColor = overlayColor;
      this.surfaceColor = surfaceColor;
      this.density = density;
   }
}
