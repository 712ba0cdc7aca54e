/*
 * Checks a license file or stream when the application starts, and returns a printable summary of
 * the license or throws LicenseException with the reason it failed. initialize runs verifyLicense,
 * which loads a LicenseVerify, checks its validity, the configured license model, an optional
 * machine-bound check through VerityLicenseAssist, and finally the product code or an
 * extended-info entry. The setters must be called on the singleton before initialize, because
 * VerityLicenseAssist reads the mac file and license file paths back from getInstance().
 */
package cn.com.torlario.license;

import com.yuchenglicense.LicenseVerify;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class LicenseManager {
    /**
     * Allowed values of licenseModel; any other value fails the mode check whenever licenseFile is
     * null.
     */
    final static String LICENSE_DEV = "TRIAL";
    final static String LICENSE_DEP = "PRO";
    
    /**
     * Compared with LicenseVerify.getLicenseType(): a TRIAL model needs a different type, a PRO
     * model needs exactly this one.
     */
    final static String licenseType = "客户销售许可证";
    /**
     * Upper bound, in whole days, that VerityLicenseAssist.valAppBuildTime accepts between the
     * license build time and the locally recorded time.
     */
    final static int DAYS = 30;
    
    static String LICENSE_ERROR = "The license has not been enabled for more than the specified time. It is invalid! Please contact the sales to apply again!";
    /**
     * Defaults to PRO, so the machine-bound check in verifyLicense runs as soon as a non-empty
     * macFile is set.
     */
    private String licenseModel = LICENSE_DEP;
    private String licenseFile = "";
    private String macFile = "";
    /**
     * When set, this stream is read instead of licenseFile; verifyLicense also stores the stream
     * it opens here.
     */
    private InputStream inputStream = null;

    private boolean verified = false;
    private LicenseVerify licenseVerify;
    /**
     * Directory tried as a prefix when licenseFile does not exist as given.
     */
    private String licensePath = ResourceUtils.getFilePath(LicenseManager.class)+File.separator;
    private static LicenseManager instance;
    private String errorMessage;
    private final String line = System.getProperty("line.separator");

    private LicenseManager() {    	
    }

    /**
     * Lazily created single instance; VerityLicenseAssist fetches its path settings from here, so
     * configuration done on any other object would not be seen.
     */
    public static LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }
    
    @Deprecated
    public String initialize() {
        return initialize(null,null);
    }
    public String initialize(String productCode) {
        return initialize(productCode, null);
    }

    /**
     * On failure the exception message is errorMessage plus the license summary, the summary being
     * added only when a LicenseVerify was built.
     */
    public String initialize(String productCode, String expendInfo) {
        verified = verifyLicense(productCode, expendInfo);// verification
        if (!verified) {
            throw new LicenseException(errorMessage+(licenseVerify == null ? "" : getLicenseInfo()));
        }
        return getLicenseInfo();
    }

    private boolean verifyLicense(String productCode, String expendInfo) {
        try {
            if (inputStream == null) {
                File file = new File(licenseFile);
                if (!file.exists()) {
                	// Retry relative to licensePath, e.g. "app.lic" becomes licensePath followed
                	// by "app.lic".
                	licenseFile=licensePath + licenseFile;
                	file = new File(licenseFile);
                }
                if (!file.exists()) {
                    errorMessage = "License file not found: " + licenseFile;
                    return false;
                }           
                inputStream = new FileInputStream(file);
            }
            // Any exception from opening or parsing the license ends verification with that
            // exception's message as errorMessage.
            licenseVerify = new LicenseVerify(inputStream); 
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return false;
        }
        if (productCode == null) {
            errorMessage = "product code must not be null";
            return false;
        }
        if (!licenseVerify.licenseValid()) {
            errorMessage = licenseVerify.getErrorMessage();
            return false;
        }
          
        // licenseFile can only be null here when a stream was supplied, since new File(null)
        // throws and is caught above; the check then rejects an unknown model, a TRIAL model whose
        // license type equals licenseType, and a PRO model whose type differs.
        if(licenseFile == null && (!(LICENSE_DEV.equals(licenseModel)||LICENSE_DEP.equals(licenseModel)) || (LICENSE_DEV.equals(licenseModel)&&valLicenseModel()) || (LICENSE_DEP.equals(licenseModel)&&!valLicenseModel()))){
            errorMessage = "license file mode configuration error!";
            return false;
        }
        // Only PRO with a non-empty macFile runs the machine-bound check; a failure reports the
        // fixed LICENSE_ERROR text.
        if(LICENSE_DEP.equals(licenseModel)&&macFile!=null && !"".equals(macFile) && !assistVerify()){
            errorMessage = LICENSE_ERROR;
            return false;
        }
        if (productCode.equals(licenseVerify.getProductCode())) {
            return true;
        }
        // Fallback when product codes differ: the extended info map must hold expendInfo with a
        // value whose string form equals "true" ignoring case.
        if (expendInfo != null) {
            HashMap expendMap = licenseVerify.getExpendInfo();
            if(expendMap.containsKey(expendInfo)&&"true".equalsIgnoreCase(String.valueOf(expendMap.get(expendInfo)))) {
            	return true;
            }else {
                errorMessage =  "The product is not included in the License extended information";
                return false;
            }
        }
        errorMessage = "The product number is inconsistent with the License or the extended information does not contain the product";
        return false;
    }

    private boolean valLicenseModel(){
         return LicenseManager.licenseType.equals(licenseVerify.getLicenseType());
    }
    
    /**
     * Building the assist object reads or recreates the local machine file, then compares the
     * license build time against the recorded time.
     */
    private boolean assistVerify(){
         VerityLicenseAssist assist = new VerityLicenseAssist();
               return assist.valAppBuildTime(licenseVerify.getBuildTime());
    }


    /**
     * Requires licenseVerify to be set, which is why initialize only appends this after a
     * LicenseVerify was created.
     */
    private String getLicenseInfo() {
        StringBuilder info = new StringBuilder();
        info.append(line).append("License creation time:").append(licenseVerify.getBuildTime());
        info.append(line).append("License No.:").append(licenseVerify.getLicenseCode());
        info.append(line).append("Product No.:").append(licenseVerify.getProductCode());
        info.append(line).append("Chinese name of product:").append(licenseVerify.getProductNameZh());
        info.append(line).append("Product abbreviation:").append(licenseVerify.getProductNameEn());
        info.append(line).append("Product version No.:").append(licenseVerify.getVersionMajor()).append('.').append(licenseVerify.getVersionSub()).append('.').append(licenseVerify.getVersionPublish());
        info.append(line).append("Product compile date:").append(licenseVerify.getComplieDate());
        info.append(line).append("Product license type:").append(licenseVerify.getLicenseType());
        info.append(line).append("Product customer use name:").append(licenseVerify.getCustomerName());
        info.append(line).append("Product sales contract No.:").append(licenseVerify.getContractCode());
        info.append(line).append("Including technical products:").append(licenseVerify.getExpendInfo().keySet());
        info.append(line).append("Start Date:").append(licenseVerify.getLicenseStartTime());
        info.append(line).append("End Date:").append(licenseVerify.getLicenseEndTime());
        info.append(line);
        return info.toString();
    }


    public LicenseVerify getLicenseVerify() {
        return licenseVerify;
    }

    public String getLicenseModel() {
        return licenseModel;
    }

    public void setLicenseModel(String licenseModel) {
        this.licenseModel = licenseModel;
    }

    public String getLicenseFile() {
        return licenseFile;
    }

    public void setLicenseFile(String licenseFile) {
        this.licenseFile = licenseFile;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getMacFile() {
        return macFile;
    }


    public void setMacFile(String macFile) {
        this.macFile = macFile;
    }

}
