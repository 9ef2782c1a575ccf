/*
 * Builds an XML report of assessments, writes it to a file and uploads that file with teacher
 * credentials in a multipart HTTP POST. buildAssessement creates the root element on first use,
 * appends one assessment per call, updates running totals and rewrites the whole file, which sets
 * the file name. sendValidation needs that file name, so an assessment must be built before
 * anything is sent. clear starts a new document, so the next build opens a new root and a new
 * file.
 */
package selnotia.model;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ValidatorSerializer {

    /**
     * Time fields are separated by dots rather than colons, and the result is used inside the file
     * name built in createRootElement.
     */
    static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH.mm.ss.SSSZ");
    private String login = "";
    private String password = "";
    private String groupName = "";
    private int increment;
    /**
     * Running totals across all assessments in the current document, mirrored into the root's sum
     * attributes.
     */
    private int sumValidTest;
    private int sumInvalidTest;
    private Date creationDate;
    /**
     * Stays null until the first root element is created; sendValidation refuses to run while it
     * is null.
     */
    private String fileName;
    private Document bilanDocument;
    /**
     * Null until the first buildAssessement and again after clear; its null value is what triggers
     * a new root.
     */
    private Element validationElement;

    /**
     * init runs first so the document exists before any element is made; the setters throw on a
     * null or empty group or on an increment below 1.
     */
    ValidatorSerializer(String groupName, int increment) {
        init();
        setGroupName(groupName);
        setIncrement(increment);
    }

    /**
     * Group and increment are read once here, so later setter calls change neither the root
     * attributes nor the file name. For group G1B2 and increment 3, the name is "G1B2_I3_" plus
     * the formatted timestamp plus ".xml".
     */
    private void createRootElement() {
        this.creationDate = new Date();

        this.validationElement = bilanDocument.createElement("validation");
        validationElement.setAttribute("group", getGroupName());
        validationElement.setAttribute("date", creationDate.toString());
        validationElement.setAttribute("increment", Integer.toString(getIncrement()));
        // Must follow the assignment above, because it writes attributes on validationElement.
        resetSumTest();

        // A DOM Document accepts only one element child, so clear supplies a fresh document before
        // another root can be appended.
        bilanDocument.appendChild(validationElement);
        this.fileName = getGroupName() + "_I" + getIncrement() + "_" + dateFormat.format(creationDate) + ".xml";
    }

    private void resetSumTest() {
        this.sumInvalidTest = 0;
        this.sumValidTest = 0;
        validationElement.setAttribute("sumValid", Integer.toString(sumValidTest));
        validationElement.setAttribute("sumInvalid", Integer.toString(sumInvalidTest));
        validationElement.setAttribute("sumValidation", Integer.toString(sumValidTest + sumInvalidTest));

    }

    /**
     * Totals add up over calls: after assessments with 3 valid and 1 invalid, then 2 valid and 0
     * invalid, sumValid is 5, sumInvalid is 1 and sumValidation is 6.
     */
    private void addSumTest(int valid, int invalid) {
        this.sumValidTest += valid;
        this.sumInvalidTest += invalid;

        validationElement.setAttribute("sumValid", Integer.toString(sumValidTest));
        validationElement.setAttribute("sumInvalid", Integer.toString(sumInvalidTest));
        validationElement.setAttribute("sumValidation", Integer.toString(sumValidTest + sumInvalidTest));
    }

    /**
     * Only the I/O exceptions are caught and logged; the IllegalStateException for an unsaved
     * report still reaches the caller.
     */
    public void sendValidation() {
        try {
            sendValidation(fileName);
        } catch (MalformedURLException ex) {
            Logger.getLogger(ValidatorSerializer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ValidatorSerializer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void sendValidation(String fileName) throws MalformedURLException, IOException, IllegalStateException {
        if (fileName == null) {
            throw new IllegalStateException("You need to save assessement before send Validation to server");
        }
        System.out.println("Send data to server");

        HttpClient httpclient = new DefaultHttpClient();
        // The target can be overridden with the selnotia.uploadUrl system property.
        HttpPost httppost = new HttpPost(System.getProperty("selnotia.uploadUrl", "https://upload.example/~teacher/course/uploadService.php"));
        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("login", new StringBody(getLogin()));
        reqEntity.addPart("password", new StringBody(getPassword()));
        reqEntity.addPart("group", new StringBody(getGroupName()));
        reqEntity.addPart("increment", new StringBody(Integer.toString(getIncrement())));
        // The file is resolved against the working directory, as in saveFile, and is read when the
        // request is sent.
        reqEntity.addPart("validationFile", new FileBody(new File(fileName)));

        httppost.setEntity(reqEntity);

        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();

        System.out.println("----------------------------------------");
        // The status line is printed but not checked, so a rejected upload returns normally.
        System.out.println(response.getStatusLine());

        if (resEntity != null) {
            System.out.println("Response content length: " + resEntity.getContentLength());
            resEntity.writeTo(System.out);
            System.out.println();
        }
        // Releases the response content, then shuts down this call's own client, because a new
        // client is created on every send.
        EntityUtils.consume(resEntity);
        httpclient.getConnectionManager().shutdown();
    }

    /**
     * Each call appends an assessment and overwrites the same file. With valid ["A","B"] and
     * invalid ["C"], it adds assessment valid="2" invalid="1", with tests numbered 1 and 2 under
     * valid and test 1 under invalid.
     */
    void buildAssessement(String assessmentName, ArrayList<String> validTest, ArrayList<String> invalidTest) {
        if (validationElement == null) {
            createRootElement();
        }

        Date date = new Date();

        Element assessment = bilanDocument.createElement("assessment");
        assessment.setAttribute("name", assessmentName);
        assessment.setAttribute("date", date.toString());
        assessment.setAttribute("valid", Integer.toString(validTest.size()));
        assessment.setAttribute("invalid", Integer.toString(invalidTest.size()));

        assessment.appendChild(buildTestBilan("valid", validTest));
        assessment.appendChild(buildTestBilan("invalid", invalidTest));

        validationElement.appendChild(assessment);
        addSumTest(validTest.size(), invalidTest.size());
        saveFile();
    }

    public String getLogin() {
        return login;
    }

    /**
     * Null is rejected with NullPointerException and an empty string with
     * IllegalArgumentException; the password and group setters follow the same rule.
     */
    public void setLogin(String login) throws NullPointerException, IllegalArgumentException {
        if (login == null) {
            throw new NullPointerException("The login cannot be null.");
        }
        if (login.isEmpty()) {
            throw new IllegalArgumentException("The login cannot be empty.");
        }
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) throws NullPointerException, IllegalArgumentException {
        if (password == null) {
            throw new NullPointerException("The password cannot be null.");
        }
        if (password.isEmpty()) {
            throw new IllegalArgumentException("The password cannot be empty.");
        }
        this.password = password;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) throws NullPointerException, IllegalArgumentException {
        if (groupName == null) {
            throw new NullPointerException("The group name cannot be null.");
        }
        if (groupName.isEmpty()) {
            throw new IllegalArgumentException("The group name cannot be empty.");
        }
        this.groupName = groupName;
    }

    public int getIncrement() {
        return increment;
    }

    /**
     * Accepts 1 and above; 0 and negative values throw.
     */
    public void setIncrement(int increment) throws IllegalArgumentException {
        if (increment < 1) {
            throw new IllegalArgumentException("The num of increment must be greater than 1.");
        }
        this.increment = increment;
    }

    /**
     * Numbering restarts at 1 for each list, whatever number the result string itself contains.
     */
    private Element buildTestBilan(String name, ArrayList<String> setTest) {
        int counter = 1;
        Element element = bilanDocument.createElement(name);

        for (String result : setTest) {
            Element test = bilanDocument.createElement("test");
            test.setTextContent(result);
            test.setAttribute("num", Integer.toString(counter++));
            element.appendChild(test);
        }

        return element;
    }

    /**
     * Before the first buildAssessement, fileName is null and creating the File throws
     * NullPointerException.
     */
    public void saveFile() {
        saveFile(fileName);
    }

    /**
     * Drops the root, so the next buildAssessement creates a new root with a new timestamp and
     * therefore a new file name.
     */
    void clear() {
        init();
        // the root element only exists once an assessment was built
        if (validationElement != null) {
            resetSumTest();
        }
        validationElement = null;
    }

    /**
     * An IOException is only logged, so the caller is not told when the file was not written.
     */
    private void saveFile(String fileName) {
        OutputFormat format = new OutputFormat(bilanDocument);
        format.setLineWidth(65);
        format.setIndenting(true);
        format.setIndent(2);
        Writer outxml;

        try {
            File file = new File(fileName);
            outxml = new FileWriter(file);
            XMLSerializer serializer = new XMLSerializer(outxml, format);
            serializer.serialize(bilanDocument);
            outxml.close();
            System.out.println("The file is saved at " + file.getAbsolutePath());
        } catch (IOException ex) {
            Logger.getLogger(ValidatorSerializer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * If the parser cannot be configured, bilanDocument keeps its previous value, which is null at
     * construction.
     */
    private void init() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            bilanDocument = builder.newDocument();
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(ValidatorSerializer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
