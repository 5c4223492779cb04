package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTablesTest {

    /** The fixed ids of the short-name fields name resources of the type the code uses them as,
     *  and the dialog frame ThemedDialog is built on holds every view it casts. */
    @Test
    public void fixedIdsResolveToTheirTypesAndTheDialogFrameHoldsItsViews() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(0x7f1301f1, ColorIds.b);
        assertEquals("style", res.getResourceTypeName(ColorIds.b));
        assertEquals("layout", res.getResourceTypeName(DrawableIds.c0));
        assertEquals("string", res.getResourceTypeName(StringIds.g0));
        assertEquals("id", res.getResourceTypeName(ViewIds.n5));

        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), ColorIds.b);
        View frame = LayoutInflater.from(context).inflate(DrawableIds.c0, null);
        assertTrue(frame.findViewById(ViewIds.n5) instanceof TextView);
        for (int button : new int[] {ViewIds.V, ViewIds.W, ViewIds.X}) {
            assertTrue(frame.findViewById(button) instanceof Button);
        }
        assertTrue(frame.findViewById(ViewIds.R2) instanceof LinearLayout);
        assertTrue(frame.findViewById(ViewIds.Q2) instanceof LinearLayout);
        assertTrue(frame.findViewById(ViewIds.r) instanceof RelativeLayout);
        assertTrue(frame.findViewById(ViewIds.O2) != null && frame.findViewById(ViewIds.S2) != null);
        View row = LayoutInflater.from(context).inflate(DrawableIds.o, null);
        assertTrue(row.findViewById(ViewIds.m5) instanceof TextView);
    }
}
