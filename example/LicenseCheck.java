import cn.com.torlario.license.LicenseException;
import cn.com.torlario.license.LicenseManager;

/** Checks a licence as an application does at start-up: LICENCE_FILE PRODUCT_CODE [EXTENDED_INFO]. */
public class LicenseCheck {

    public static void main(String[] args) {
        LicenseManager manager = LicenseManager.getInstance();
        manager.setLicenseFile(args[0]);
        try {
            System.out.println(manager.initialize(args[1], args.length > 2 ? args[2] : null));
        } catch (LicenseException e) {
            System.out.println("Licence refused: " + e.getMessage());
            System.exit(1);
        }
    }
}
