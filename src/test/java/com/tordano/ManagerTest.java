/*
 * Tests Manager's licence handling and its camera size check under Robolectric. Before each test a
 * fresh activity is built and the licence file is located in its files directory. The start helper
 * configures a code and the overwrite flag, constructs a Manager and requires a LicenseError,
 * returning it so tests can compare error codes and messages. licenseText reads the saved file
 * back, so tests can check what the Manager wrote and when it left an existing file alone.
 */
package com.tordano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tordano.jni.LicenseClass;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    private Activity m_Activity;
    private File m_LicenseFile;

    @Before
    public void setUp() {
        // @Before runs before every test, so each test gets a new activity and files directory
        // reference.
        m_Activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The name must match the file the Manager writes, because the tests inspect it directly.
        m_LicenseFile = new File(m_Activity.getFilesDir(), "tordano_vidireports.lic");
    }

    private Manager.LicenseError start(String inCode, boolean inOverwrite) {
        Manager.Settings settings = new Manager.Settings();
        settings.setAuthenticationCode(inCode);
        settings.setOverwriteAuthenticationCode(inOverwrite);
        // assertThrows fails the test if the constructor returns normally or throws any other
        // exception type, so every call to start also asserts that the licence is refused.
        return assertThrows(Manager.LicenseError.class, () -> new Manager(m_Activity, settings));
    }

    private String licenseText() throws Exception {
        // Reads the whole file; if it is absent this throws, which fails the calling test.
        return new String(Files.readAllBytes(m_LicenseFile.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void initializedManagerSavesTheCodeAndIsRefusedByTheLicenseCheck() throws Exception {
        Manager.initialize();
        Manager.LicenseError error = start("ABC123", false);

        // The file holds exactly the code, with no trailing newline or other content.
        assertEquals("ABC123", licenseText());
        assertEquals(LicenseClass.GetErrorMessage(error.getCode()), error.getMessage());
        assertNotNull(error.getActivationCode());
        assertNotNull(error.getActivationURL());
    }

    @Test
    public void licenseFileIsWrittenOnlyWithACodeAndKeptUnlessOverwriteIsAsked() throws Exception {
        // With a null code nothing is saved even though overwrite is asked; this error code is
        // kept as the "no file" case for the comparison below.
        int codeWithoutFile = start(null, true).getCode();
        assertFalse(m_LicenseFile.exists());

        // Overwrite is false here, yet the file is written because none existed yet.
        start("OLD", false);
        // The saved file is the one the licence check reads.
        assertNotEquals(codeWithoutFile, start("NEW", false).getCode());
        assertEquals("OLD", licenseText());

        // With overwrite true the existing file is replaced, so "NEW" is read back.
        start("NEW", true);
        assertEquals("NEW", licenseText());
    }

    @Test
    public void unwritableLicensePathEndsInError() {
        // A directory at the licence path makes writing the file fail. Overwrite is set because,
        // as the previous test shows, an existing path is otherwise left as it is.
        m_LicenseFile.mkdirs();
        Manager.Settings settings = new Manager.Settings();
        settings.setAuthenticationCode("ABC123");
        settings.setOverwriteAuthenticationCode(true);

        Manager.Error error = assertThrows(Manager.Error.class, () -> new Manager(m_Activity, settings));
        // The save failure surfaces as Manager.Error rather than as a licence refusal.
        assertTrue(error.getMessage().startsWith("Cannot save license: "));
    }

    @Test
    public void cameraSizeOverTheMaximumIsRefused() throws Exception {
        Manager.Settings settings = new Manager.Settings();
        // The first call must succeed, so 640×480 is within range; each call below exceeds the
        // maximum in one dimension by one.
        settings.setCamera(0, 640, 480, 0);
        assertThrows(Manager.Settings.InvalidSettingValue.class, () -> settings.setCamera(0, 641, 480, 0));
        assertThrows(Manager.Settings.InvalidSettingValue.class, () -> settings.setCamera(0, 640, 481, 0));
    }
}
