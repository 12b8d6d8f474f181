package com.torlavia.barcode;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainScreenWithItsButtons() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torlavia.barcode");
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch)
                .setup().get();
        int[] ids = {R.id.scan_button, R.id.scan_buttonA, R.id.scan_buttonC, R.id.button_sos,
                R.id.buttonInc, R.id.buttonMME};
        String[] words = {"Marcar", "Apertura", "Cierre", "SOS", "Incidencias", "Mensaje"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(words[i], ((Button) activity.findViewById(ids[i])).getText().toString());
        }
    }
}
