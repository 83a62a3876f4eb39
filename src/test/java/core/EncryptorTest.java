package core;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {

    @Test
    public void registeredPasswordIsConfirmedAndSwitchedOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, Encryptor.loadPassSwitch(context));
        Encryptor.registPass(context, "0427");
        assertEquals(1, Encryptor.loadPassSwitch(context));
        assertEquals("0427", Encryptor.confirmPass(context));
        Encryptor.passOFF(context);
        assertEquals(0, Encryptor.loadPassSwitch(context));
    }
}
