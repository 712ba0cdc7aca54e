/*
 * Unchecked exception carrying the reason a licence is refused.
 */
package cn.com.torlario.license;

public class LicenseException extends RuntimeException {

    public LicenseException(String message) {
        super(message);
    }
}
