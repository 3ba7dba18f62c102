package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.braritra.activity.CaptureActivity;
import com.braritra.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The stand-in of the camera scanner: returns the typed code as its callers read it. */
public class CaptureTest extends AppTestBase {

    @Test
    public void returnsTheTypedCode() {
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.captureCodeEdt)).setText(" A0001 ");
        a.findViewById(R.id.captureOkBtn).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // callers read data.getExtras().getString("result")
        assertEquals("A0001", shadowOf(a).getResultIntent().getExtras().getString("result"));
    }

    @Test
    public void anEmptyCodeIsRefused() {
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        a.findViewById(R.id.captureOkBtn).performClick();
        idleAll();

        assertFalse(a.isFinishing());
        assertEquals("条码不能为空", lastToast());
    }
}
