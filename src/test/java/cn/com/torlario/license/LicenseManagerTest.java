/*
 * Runs LicenseManager.initialize on a licence given as a file, as a stream, as a bare name found
 * beside the library, and with a null product code, and checks each LicenseException message. The
 * manager is one shared instance, so reset clears the stream and mac file before every test.
 */
package cn.com.torlario.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseManagerTest {

    /**
     * Properties text in the key=value form the verifier reads; the expendInfo. prefix makes
     * REPORTS an extended-info entry.
     */
    static final String LICENSE = "buildTime=Thu Dec 03 10:00:00 UTC 2026\nproductCode=P1\n"
            + "customerName=ACME\nlicenseType=客户销售许可证\nlicenseStartTime=2026-12-01\nlicenseEndTime=2027-12-01\n"
            + "expendInfo.REPORTS=true\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final LicenseManager manager = LicenseManager.getInstance();

    @Before
    public void reset() {
        // The instance is shared, so values set by an earlier test would carry over.
        manager.setInputStream(null);
        manager.setMacFile("");
    }

    private static ByteArrayInputStream licenseStream() {
        return new ByteArrayInputStream(LICENSE.getBytes(StandardCharsets.UTF_8));
    }

    private String refusal(String productCode) {
        try {
            manager.initialize(productCode);
            fail("licence accepted");
        } catch (LicenseException e) {
            return e.getMessage();
        }
        // Never reached because fail throws; the return satisfies Java's definite-return rule.
        return null;
    }

    private static void assertRefusedWithFields(String message) {
        assertTrue(message, message.startsWith("This stand-in for the vendor's verifier"));
        // The message must carry each licence field, such as the end date 2027-12-01.
        for (String field : new String[] {"Product No.:P1", "customer use name:ACME", "客户销售许可证",
                "[REPORTS]", "Start Date:2026-12-01", "End Date:2027-12-01", "creation time:Thu Dec 03"}) {
            assertTrue(field, message.contains(field));
        }
    }

    @Test
    public void licenseFileIsReadAndRefused() throws Exception {
        File license = folder.newFile("app.lic");
        Files.write(license.toPath(), LICENSE.getBytes(StandardCharsets.UTF_8));
        manager.setLicenseFile(license.getPath());
        assertRefusedWithFields(refusal("P1"));
    }

    @Test
    public void licenseStreamIsReadAndRefused() {
        // Clears any file name left by an earlier test, so the result depends on the stream.
        manager.setLicenseFile("");
        manager.setInputStream(licenseStream());
        assertRefusedWithFields(refusal("P1"));
    }

    @Test
    public void nullProductCodeIsRefused() {
        manager.setInputStream(licenseStream());
        assertTrue(refusal(null).startsWith("product code must not be null"));
    }

    @Test
    public void relativeLicenseNameIsFoundBesideTheLibrary() throws Exception {
        // The file lies outside the temporary folder, so the finally block deletes it.
        File license = new File(ResourceUtils.getFilePath(LicenseManager.class), "beside-library-test.lic");
        Files.write(license.toPath(), LICENSE.getBytes(StandardCharsets.UTF_8));
        try {
            manager.setLicenseFile(license.getName());
            assertRefusedWithFields(refusal("P1"));
        } finally {
            license.delete();
        }
    }

    @Test
    public void missingLicenseFileIsNamedAfterAnEarlierFailure() {
        manager.setInputStream(licenseStream());
        // A failed run comes first, so the later message must name the missing file instead of
        // repeating the null-code error.
        refusal(null);
        manager.setInputStream(null);
        manager.setLicenseFile("no-such.lic");
        String message = refusal("P1");
        assertTrue(message, message.startsWith("License file not found: ") && message.contains("no-such.lic"));
        assertFalse(message, message.contains("product code must not be null"));
    }
}
