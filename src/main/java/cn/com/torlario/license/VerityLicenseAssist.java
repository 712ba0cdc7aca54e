/*
 * Keeps a local XML file with the DES-encrypted machine address and the time this application
 * first recorded itself, and checks a license build time against that record. The constructor
 * derives the file path from the LicenseManager singleton, then reads the file or writes a fresh
 * one when it is missing, unreadable or holds another machine's address. Decrypted values stay in
 * the values map, which vaMacCode and valAppBuildTime read afterwards.
 */
package cn.com.torlario.license;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VerityLicenseAssist {

    private static final String APP_MAC = "app_machine_code";
    private static final String APP_BUILD = "app_build_time";
    private String macFilepath;
    /**
     * Plaintext values keyed by APP_MAC and APP_BUILD, filled either by parse or by createXml.
     */
    private HashMap<String, String> values = new HashMap<String,String>();


    /**
     * Rewriting the file on a parse failure or machine mismatch also resets the recorded build
     * time to the current time.
     */
    public VerityLicenseAssist(){
        this.initFilepath();
        if(!isExist()){
            createXml();
        }else if(!parse() || !vaMacCode()){
            createXml();
        }
    }

    /**
     * macFile wins over licenseFile; everything from the first ".lic" on is dropped, e.g.
     * "conf/app.lic" gives "conf/app".
     */
    private void initFilepath(){
        String pathTemp = LicenseManager.getInstance().getMacFile();
        if(pathTemp==null || "".equals(pathTemp)){
            pathTemp = LicenseManager.getInstance().getLicenseFile();
        }
        if(pathTemp==null || "".equals(pathTemp)){
            throw new LicenseException("License verification was terminated, invalid macFile path configuration.");
        }
        else macFilepath = pathTemp.split("\\.lic")[0];
    }

    private boolean isExist(){  
        File file = new File(macFilepath);
        if(file.exists() && file.isFile()) return true;
        else return false;
    }
    
    /**
     * The time is stored as Date.toString() text so valAppBuildTime can turn it back into a Date.
     */
    private void createXml(){
        // MACHINE;
        String macCode = MacUtil.getMacAddress();
        // BUILD;
        String time = (new Date()).toString();
        write2File(macCode, time);
        values.put(APP_MAC, macCode);
        values.put(APP_BUILD, time);
   }
    
    private void write2File(String macCode, String time) {
        Document doc = buildDoc(macCode, time);
        write(doc);
    }
    
    /**
     * Any failure creating or writing the file stops verification with a LicenseException.
     */
    private void write(Document doc) {
        File file = new File(macFilepath);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw new LicenseException("License verification was terminated, MAC create failed, failure reason:"+e.getMessage());
        }
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer;
        try {
            transformer = transformerFactory.newTransformer();
            transformer.transform(new DOMSource(doc), new StreamResult(
                    macFilepath));
        } catch (TransformerException e) {
            e.printStackTrace();
            throw new LicenseException("License verification was terminated, MAC update failed, failure reason:"+e.getMessage());
        } 
    }
    
    /**
     * Both values are encrypted before they go into the document; the document is null if no
     * builder can be made.
     */
    private Document buildDoc(String macCode, String time) {
        String encMac = DESUtils.getEncryptString(macCode);
        String encTime = DESUtils.getEncryptString(time);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        Document doc = null;
        try {
            builder = factory.newDocumentBuilder();
            doc = builder.newDocument();
            Element root = doc.createElement("license");
            doc.appendChild(root);
            // MACHINE
            Element macElement = doc.createElement("element");
            macElement.setTextContent(encMac);
            macElement.setAttribute("name", APP_MAC);
            root.appendChild(macElement);
            // BUILD
            Element timeElement = doc.createElement("element");
            timeElement.setTextContent(encTime);
            timeElement.setAttribute("name", APP_BUILD);
            root.appendChild(timeElement);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * A file without any "element" nodes still counts as parsed, leaving values empty.
     */
    private boolean parse() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        Document doc = null;

        try {
            // the file never needs a DTD, so refuse one to keep external entities out
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder = factory.newDocumentBuilder();
            doc = builder.parse(this.macFilepath);
            NodeList elements = doc.getElementsByTagName("element");
            if (elements == null || elements.getLength() <= 0) {
                return true;
            }
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                String name = element.getAttribute("name");
                String value = DESUtils.getDecryptString(element
                        .getTextContent());
                values.put(name, value);
            }

        } catch (Exception e) { 
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    
    
    /**
     * Compares the current machine address with the stored one through MacUtil.retainMac; a null
     * current address fails.
     */
    public boolean vaMacCode(){
         String macCode=MacUtil.getMacAddress();
         if(macCode!=null && MacUtil.retainMac(macCode, values.get(APP_MAC))){
             return true;
         }
         return false;
    }
    
    /**
     * Whole days are truncated, e.g. a recorded time 30.9 days after the license build time gives
     * 30 and passes, 31 days fails, and a recorded time before the build time gives a negative
     * count and fails.
     */
    public boolean valAppBuildTime(String licenseBuildTime){
        long licenseTime = (new Date(licenseBuildTime)).getTime();
        long appTime = (new Date(values.get(APP_BUILD))).getTime();
        
        long days = (appTime-licenseTime)/(1000*60*60*24);
        if(days>LicenseManager.DAYS || days<0) return false;
        else return true;
    }
    

}
