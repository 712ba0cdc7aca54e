/*
 * STAND-IN for the licence vendor's verifier, which no registry serves.
 * It reads a licence's fields from a UTF-8 properties text (one key per getter, e.g. productCode=P1,
 * and each extended-info entry as expendInfo.NAME=true), but it cannot check the vendor's signature:
 * licenseValid() is always false, so every licence is refused.
 */
package com.yuchenglicense;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

public class LicenseVerify {

    private static final String EXPEND_INFO = "expendInfo.";
    private final Properties fields = new Properties();

    public LicenseVerify(InputStream in) throws IOException {
        fields.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public boolean licenseValid() {
        return false;
    }

    public String getErrorMessage() {
        return "This stand-in for the vendor's verifier cannot check the licence's signature and refuses every licence.";
    }

    public HashMap<String, String> getExpendInfo() {
        HashMap<String, String> expendInfo = new HashMap<String, String>();
        for (String key : fields.stringPropertyNames()) {
            if (key.startsWith(EXPEND_INFO)) expendInfo.put(key.substring(EXPEND_INFO.length()), fields.getProperty(key));
        }
        return expendInfo;
    }

    public String getBuildTime() { return fields.getProperty("buildTime"); }
    public String getLicenseCode() { return fields.getProperty("licenseCode"); }
    public String getProductCode() { return fields.getProperty("productCode"); }
    public String getProductNameZh() { return fields.getProperty("productNameZh"); }
    public String getProductNameEn() { return fields.getProperty("productNameEn"); }
    public String getVersionMajor() { return fields.getProperty("versionMajor"); }
    public String getVersionSub() { return fields.getProperty("versionSub"); }
    public String getVersionPublish() { return fields.getProperty("versionPublish"); }
    public String getComplieDate() { return fields.getProperty("complieDate"); }
    public String getLicenseType() { return fields.getProperty("licenseType"); }
    public String getCustomerName() { return fields.getProperty("customerName"); }
    public String getContractCode() { return fields.getProperty("contractCode"); }
    public String getLicenseStartTime() { return fields.getProperty("licenseStartTime"); }
    public String getLicenseEndTime() { return fields.getProperty("licenseEndTime"); }
}
