package com.nokia.mid.appl.shareonovi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

import unnamed.FolderBrowserListener;
import unnamed.FormParamTable;
import unnamed.Rms;
import unnamed.ViewCallbacks;

/** The sign-up form's checks in OviModel (J7): user name, password, e-mail or phone, and when the form is complete. */
public class OviModelTest {

    private static Object ignore(Class<?> type) {
        return Proxy.newProxyInstance(OviModelTest.class.getClassLoader(), new Class[] {type}, (p, m, a) -> null);
    }

    @Test
    public void signUpChecks() throws Exception {
        Rms.reset();
        OviModel model = new OviModel((ViewCallbacks) ignore(ViewCallbacks.class),
                (FolderBrowserListener) ignore(FolderBrowserListener.class), key -> null);

        // user name: 3..32 of [0-9A-Za-z_.]
        assertFalse(model.validateUsername("an", true));
        assertFalse(model.validateUsername("ann!", true));
        assertFalse(model.validateUsername("an n", true));
        assertFalse(model.validateUsername("a234567890123456789012345678901234", true));
        assertTrue(model.validateUsername(" Ann_B.1\t", true));
        assertEquals("Ann_B.1", model.getUsername());

        // password: 6..18, and not the user name
        assertFalse(model.validatePassword("12345", true));
        assertFalse(model.validatePassword("1234567890123456789", true));
        assertFalse(model.validatePassword("ann_b.1", true));
        assertTrue(model.validatePassword("secret1", true));

        // e-mail, or '+' and 8..17 digits (spaces dropped)
        assertEquals("#37", model.validateContact("ab"));
        assertEquals("#37", model.validateContact("ann.example.com"));
        assertEquals("#69", model.validateContact("ann@example"));
        assertEquals("#69", model.validateContact("ann@@example.com"));
        assertEquals("#103", model.validateContact("+3584012"));
        assertEquals("#103", model.validateContact("+358-40-1234567"));
        assertNull(model.validateContact("+358 40 123 4567"));
        assertEquals("+358401234567", model.getSignupContact());

        // complete once the captcha is typed, but not when the password equals the user name
        assertFalse(model.isSignupComplete());
        model.setSignupCaptcha("x7k");
        assertTrue(model.isSignupComplete());
        model.validatePassword("ANN_B.1", true);
        assertFalse(model.isSignupComplete());
    }

    /** The contacts' media grid (J19) names a channel by the part before its dot, or whole when it has none. */
    @Test
    public void contactsGridNamesChannelsWithAndWithoutADot() throws Exception {
        Rms.reset();
        OviModel model = new OviModel((ViewCallbacks) ignore(ViewCallbacks.class),
                (FolderBrowserListener) ignore(FolderBrowserListener.class), key -> null);
        FormParamTable page = new FormParamTable(2);
        page.add("ann.public", "1", "beach");
        page.add("holiday", "2", "dog");
        Field thumbnails = OviModel.class.getDeclaredField("thumbnails");
        thumbnails.setAccessible(true);
        thumbnails.set(model, page);
        assertEquals(Arrays.asList("ann", "holiday"), Arrays.asList(model.getThumbnailOwnerNames()));
    }
}
