package com.evlerix.snapfilterandroid;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EditorTest extends AppTestBase {
    @Test
    public void startShowsPlaceholderAndTapFadesControls() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.screenView)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewBouttns).getVisibility());
        main.findViewById(R.id.mainLayout).performClick();
        waitFor("controls hidden", () -> main.findViewById(R.id.btnSave).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.viewBouttns).getVisibility());
        main.findViewById(R.id.mainLayout).performClick();
        waitFor("controls shown", () -> main.findViewById(R.id.btnSave).getVisibility() == View.VISIBLE);
    }
}
