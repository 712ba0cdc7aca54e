/*
 * Tests VerityLicenseAssist against a mac file in a temporary folder that LicenseManager points to
 * before each test. Constructing an assist writes the file, vaMacCode matches the stored machine
 * code, and valAppBuildTime judges a licence build time against the file's record.
 */
package cn.com.torlario.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VerityLicenseAssistTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File macFile;

    @Before
    public void setMacFile() {
        macFile = new File(folder.getRoot(), "app.mac");
        LicenseManager.getInstance().setMacFile(macFile.getPath());
    }

    private String content() throws Exception {
        return new String(Files.readAllBytes(macFile.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Date.toString gives the same text form as the licence's buildTime; -10 means ten days ago,
     * and the product is long because DAY is.
     */
    private static String daysFromNow(int days) {
        return new Date(System.currentTimeMillis() + days * DAY).toString();
    }

    @Test
    public void firstRunWritesEncryptedFileThatLaterRunsKeep() throws Exception {
        VerityLicenseAssist assist = new VerityLicenseAssist();
        String written = content();
        assertTrue(written, written.contains("app_machine_code") && written.contains("app_build_time"));
        // The machine code and today's date must not appear as plain text; substring(0, 10) is
        // weekday, month and day, such as "Thu Dec 03".
        assertFalse(written, written.contains(MacUtil.getMacAddress()));
        assertFalse(written, written.contains(new Date().toString().substring(0, 10)));
        assertTrue(assist.vaMacCode());

        // A later run must leave the file alone, so both its contents and this 1000 ms timestamp
        // must survive.
        assertTrue(macFile.setLastModified(1000));
        assertTrue(new VerityLicenseAssist().valAppBuildTime(daysFromNow(-10)));
        assertEquals(1000, macFile.lastModified());
        assertEquals(written, content());
    }

    @Test
    public void licenseMustBeBuiltWithinTheDaysBeforeTheFirstRun() {
        VerityLicenseAssist assist = new VerityLicenseAssist();
        // A build ten days back passes, while forty days back or two days ahead fails.
        assertTrue(assist.valAppBuildTime(daysFromNow(-10)));
        assertFalse(assist.valAppBuildTime(daysFromNow(-40)));
        assertFalse(assist.valAppBuildTime(daysFromNow(2)));
    }

    @Test
    public void fileThatDoesNotParseIsWrittenAfresh() throws Exception {
        Files.write(macFile.toPath(), "not xml".getBytes(StandardCharsets.UTF_8));
        assertTrue(new VerityLicenseAssist().vaMacCode());
        assertTrue(content(), content().contains("app_machine_code"));
    }

    @Test(expected = LicenseException.class)
    public void noMacFileAndNoLicenseFileIsRefused() {
        LicenseManager.getInstance().setMacFile("");
        LicenseManager.getInstance().setLicenseFile("");
        new VerityLicenseAssist();
    }
}
