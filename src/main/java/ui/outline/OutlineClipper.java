package ui.outline;

import android.graphics.Outline;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

/** {@link ClipShapeBase} that clips the view through its outline.
 *
 *  `Outline.setRoundRect(l, t, r, b, radius)` supports only one radius for all corners.
 *  The outline is therefore used when:
 *    - all four corners can be drawn with one radius, or
 *    - all four corners are {@link PlainCornerShape}, two corners of one edge are square and
 *      the two opposite corners share one radius. The bounds are then pushed out past the
 *      square edge, so its rounding lies outside the view.
 *  Every other shape falls back to {@link #needsClipFallback()} = true.
 */
class OutlineClipper extends ClipShapeBase {

        /** Whether the outline can produce the shape. */
        private boolean shapeApplied = false;
        /** Radius passed to the outline. */
        private float cornerRadius = 0f;

        /**
         * The provider is installed once and reads cornerRadius and bounds each time it runs, so
         * later updates only need invalidateOutline().
         */
        OutlineClipper(View view) {
                installOutlineProvider(view);
        }

        /**
         * Default radius for the current bounds, or 0 when there is no shape or no bounds.
         */
        private float computeCornerRadius() {
                // A null spec or null bounds gives radius 0, so the outline is drawn with square
                // corners.
                if (cornerSpec == null || bounds == null) return 0f;
                return cornerSpec.referenceCornerSize.getSize(bounds);
        }

        //═════════════════════════════════════════════════════════════════════
        //── Outline installation ──────────────────────────────────────────────
        //═════════════════════════════════════════════════════════════════════

        /** Install the Outline provider once. Called from the constructor. */
        private void installOutlineProvider(View view) {
                view.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View v, Outline outline) {
                                // With no shape or empty bounds the outline is left as the view
                                // passed it.
                                if (cornerSpec == null || bounds.isEmpty()) return;
                                float r = cornerRadius;
                                // The int casts truncate toward zero. A left of 10.7 becomes 10,
                                // and a pushed-out left of -16.5 becomes -16.
                                outline.setRoundRect(
                                        (int) bounds.left, (int) bounds.top,
                                        (int) bounds.right, (int) bounds.bottom,
                                        r
                                );
                        }
                });
        }

        /** True if all four corners can be drawn with one radius. */
        private boolean isCircleShape() {
                if (bounds.isEmpty() || cornerSpec == null) return false;
                CornerSpec cspec = cornerSpec;
                return cspec.hasUniformCorners(bounds);
        }

        //═════════════════════════════════════════════════════════════════════
        //── Edge rounds ───────────────────────────────────────────────────────
        //═════════════════════════════════════════════════════════════════════

        /** Push the bounds out past a square edge so that only the opposite edge stays rounded.
         *  Mutates the bounds, so View.invalidateOutline() picks up the new geometry. */
        private boolean applyEdgeRadius() {
                if (bounds.isEmpty() || cornerSpec == null || !edgeOffsetEnabled) return false;
                CornerSpec cspec = cornerSpec;
                // Returning false here leaves the bounds unchanged, so isCircleShape() stays the
                // only path for uniform corners.
                if (cspec.hasUniformCorners(bounds)) return false; // handled by isCircleShape()
                // Only plain corners are accepted, because the outline can express nothing but a
                // single circular radius.
                if (!hasPlainCorners(cspec)) return false;

                float r0 = cspec.getTopLeftCornerSize().getSize(bounds);
                float r1 = cspec.getTopRightCornerSize().getSize(bounds);
                float r2 = cspec.getBottomLeftCornerSize().getSize(bounds);
                float r3 = cspec.getBottomRightCornerSize().getSize(bounds);

                // The first matching case wins, and the float comparisons are exact. Example: r0 =
                // r2 = 0, r1 = r3 = 16 and bounds 0..100 give left = -16 and radius 16, so the
                // left rounding falls outside the view.
                if (r0 == 0f && r2 == 0f && r1 == r3) {
                        // Left corners square: push the left edge out.
                        bounds.set(bounds.left - r1, bounds.top, bounds.right, bounds.bottom);
                        cornerRadius = r1;
                        return true;
                }
                if (r0 == 0f && r1 == 0f && r2 == r3) {
                        // Top corners square: push the top edge out.
                        bounds.set(bounds.left, bounds.top - r2, bounds.right, bounds.bottom);
                        cornerRadius = r2;
                        return true;
                }
                if (r1 == 0f && r3 == 0f && r0 == r2) {
                        // Right corners square: push the right edge out.
                        bounds.set(bounds.left, bounds.top, bounds.right + r0, bounds.bottom);
                        cornerRadius = r0;
                        return true;
                }
                if (r2 == 0f && r3 == 0f && r0 == r1) {
                        // Bottom corners square: push the bottom edge out.
                        bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom + r0);
                        cornerRadius = r0;
                        return true;
                }
                return false;
        }

        /** Returns true if all four corners are plain corner shapes. */
        private static boolean hasPlainCorners(CornerSpec cspec) {
                return cspec.getTopLeftCorner() instanceof PlainCornerShape
                        && cspec.getTopRightCorner() instanceof PlainCornerShape
                        && cspec.getBottomLeftCorner() instanceof PlainCornerShape
                        && cspec.getBottomRightCorner() instanceof PlainCornerShape;
        }

        //═════════════════════════════════════════════════════════════════════
        //── Update ────────────────────────────────────────────────────────────
        //═════════════════════════════════════════════════════════════════════

        /**
         * Update the outline on the given view.
         */
        @Override
        void updateOutline(View view) {
                // Default radius; replaced when applyEdgeRadius() pushes out an edge.
                cornerRadius = computeCornerRadius();

                // Seed the internal shape flag
                shapeApplied = isCircleShape() || applyEdgeRadius();

                // Clipping is on only when the outline carries the shape and no fallback is
                // forced.
                view.setClipToOutline(!needsClipFallback());

                // Redraw for the fallback path, otherwise refresh the outline.
                if (needsClipFallback()) {
                        view.invalidate();
                } else {
                        // This makes the provider rerun getOutline() with the radius and bounds
                        // set above.
                        view.invalidateOutline();
                }
        }

        /**
         * Returns false when the outline draws the shape; true when the fallback path is needed,
         * either because the shape is unsupported or because {@link ClipShapeBase#forceClipFallback} is set.
         */
        @Override
        boolean needsClipFallback() {
                // A forced fallback wins even when the outline could draw the shape.
                return !shapeApplied || forceClipFallback;
        }
}
