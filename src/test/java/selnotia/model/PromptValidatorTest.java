/*
 * Runs PromptValidator as a console session. Each test builds the validator with the one-argument
 * constructor, after System.in has been replaced by scripted answers, while System.out and
 * System.err are captured in memory. The tests check that bad answers are asked again and that
 * passed results go to stdout and failed ones to stderr. They also check the XML file saved in the
 * working directory, how reset and reinit decide which file later saves go to, and the multipart
 * body sent to a local HTTP server. After each test the streams are restored and every file
 * starting with "G3B1_I7_" is deleted.
 */
package selnotia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

/**
 * The console session, answered by a scripted standard input.
 */
public class PromptValidatorTest {

    /**
     * JUnit 4 makes a new instance for each test, so these fields hold the streams as they were
     * just before that test.
     */
    private final InputStream in = System.in;
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    @Before
    public void captureConsole() {
        // Autoflush pushes every println into the buffers before the assertions read them.
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(errors, true));
    }

    @After
    public void restoreConsoleAndRemoveFiles() {
        // System.in is replaced in consoleSession rather than in @Before, but it is restored here
        // after every test.
        System.setIn(in);
        System.setOut(out);
        System.setErr(err);
        for (File file : savedFiles()) {
            file.delete();
        }
    }

    static PromptValidator consoleSession(String answers) {
        // The answers are consumed in order: login, password, increment, group, then any later
        // questions. All of them are ASCII, so the default charset does not change them.
        System.setIn(new ByteArrayInputStream(answers.getBytes()));
        return new PromptValidator(new Object());
    }

    static File[] savedFiles() {
        // A saved name starts with the group, then "I" and the increment; group G3B1 with
        // increment 7 gives "G3B1_I7_".
        return new File(".").listFiles((dir, name) -> name.startsWith("G3B1_I7_") && name.endsWith(".xml"));
    }

    /** The files this process holds open, read from /proc (Linux). */
    private static List<File> openFiles() throws IOException {
        List<File> files = new ArrayList<File>();
        // Each entry in /proc/self/fd is a link to an open file, and getCanonicalFile resolves it.
        // Without /proc the list is empty, and the open-file check then always passes.
        File[] descriptors = new File("/proc/self/fd").listFiles();
        for (File descriptor : descriptors == null ? new File[0] : descriptors) {
            files.add(descriptor.getCanonicalFile());
        }
        return files;
    }

    private static Element root(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    }

    @Test
    public void consoleSessionAsksAgainAndSplitsAssessment() {
        // "bad-login" fails [a-zA-Z_]+ because of the hyphen, so the login is asked again. Check 1
        // rejects "5" and "oui", then takes "1". Check 2 takes "0", and the question takes "0"
        // (false). The result is 2 validated and 2 not validated.
        PromptValidator validator = consoleSession("bad-login\nteacher\nsecret\n7\nG3B1\n5\noui\n1\n0\n0\n");
        validator.addErrorDiagnostic("affiche");
        validator.addValidDiagnostic("compile");
        validator.checkValidation(1, "sortie correcte");
        validator.checkValidation(2, "code lisible");
        assertFalse(validator.askQuestion("Envoyer ?"));
        validator.showAssessement();

        String stdout = printed.toString();
        String stderr = errors.toString();
        assertTrue(stderr.contains("La réponse doit respecter le pattern [a-zA-Z_]+"));
        assertTrue(stderr.contains("Erreur de saisie. Tappez 1 si OK et 0 si NO"));
        assertTrue(stdout.contains("TEST VALIDEES: 2"));
        // Diagnostics are expected before the numbered TEST lines, each on its own line.
        assertTrue(stdout.contains("Diagnostic 1 (compile)\nTEST 1 (sortie correcte)\n"));
        assertTrue(stderr.contains("TEST NON VALIDEES: 2"));
        assertTrue(stderr.contains("Diagnostic 1 (affiche)\nTEST 2 (code lisible)\n"));
        assertFalse(stdout.contains("affiche"));
    }

    @Test
    public void savesSumsInOneFileUntilReinit() throws Exception {
        // Only the four form answers are needed, because this test asks no questions.
        PromptValidator validator = consoleSession("teacher\nsecret\n7\nG3B1\n");
        validator.addValidDiagnostic("compile");
        validator.addErrorDiagnostic("affiche");
        // After reset, the second save is expected in the same file. Valid counts are 1 + 1 = 2,
        // invalid 1 + 0 = 1, and the total is 3.
        validator.saveAssessment("TP1");
        validator.reset();
        validator.addValidDiagnostic("compile");
        validator.saveAssessment("TP2");

        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        assertFalse("the saved file is left open", openFiles().contains(saved[0].getCanonicalFile()));
        Element validation = root(saved[0]);
        assertEquals("validation", validation.getTagName());
        assertEquals("G3B1", validation.getAttribute("group"));
        assertEquals("7", validation.getAttribute("increment"));
        assertEquals("2", validation.getAttribute("sumValid"));
        assertEquals("1", validation.getAttribute("sumInvalid"));
        assertEquals("3", validation.getAttribute("sumValidation"));
        NodeList assessments = validation.getElementsByTagName("assessment");
        assertEquals(2, assessments.getLength());
        Element first = (Element) assessments.item(0);
        assertEquals("TP1", first.getAttribute("name"));
        Element valid = (Element) first.getElementsByTagName("valid").item(0);
        Element invalid = (Element) first.getElementsByTagName("invalid").item(0);
        assertEquals("Diagnostic 1 (compile)", valid.getElementsByTagName("test").item(0).getTextContent());
        assertEquals("Diagnostic 1 (affiche)", invalid.getElementsByTagName("test").item(0).getTextContent());
        // An assessment with no failures still has an invalid element, with no children.
        assertEquals(0, ((Element) assessments.item(1)).getElementsByTagName("invalid").item(0).getChildNodes().getLength());

        Thread.sleep(5);
        validator.reinit();
        validator.addErrorDiagnostic("affiche");
        validator.saveAssessment("TP3");
        saved = savedFiles();
        assertEquals(2, saved.length);
        // Sorting the names places the file written after reinit second.
        Arrays.sort(saved);
        validation = root(saved[1]);
        assertEquals("0", validation.getAttribute("sumValid"));
        // The new file counts only what came after reinit: 0 valid and 1 invalid, in one
        // assessment.
        assertEquals("1", validation.getAttribute("sumValidation"));
        assertEquals(1, validation.getElementsByTagName("assessment").getLength());
    }

    @Test
    public void sendsSavedAssessmentToUploadService() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port, which is read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler keeps the whole request body and answers 200 with no response body.
        server.createContext("/", exchange -> {
            InputStream body = exchange.getRequestBody();
            for (int b = body.read(); b >= 0; b = body.read()) {
                received.write(b);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The property points the upload at this server. It is cleared in finally so that no other
        // test sees it.
        System.setProperty("selnotia.uploadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
        try {
            PromptValidator validator = consoleSession("teacher\nsecret\n7\nG3B1\n");
            validator.addValidDiagnostic("compile");
            validator.saveAssessment("TP1");
            validator.sendToServer();
        } finally {
            server.stop(0);
            System.clearProperty("selnotia.uploadUrl");
        }
        String body = received.toString("UTF-8");
        // "\r\n\r\n" ends a part's headers, so each check finds its value as the whole body of one
        // part. The saved file must also appear whole.
        assertTrue(body.contains("\r\n\r\nteacher\r\n"));
        assertTrue(body.contains("\r\n\r\nG3B1\r\n"));
        assertTrue(body.contains("\r\n\r\n7\r\n"));
        assertTrue(body.contains(new String(Files.readAllBytes(savedFiles()[0].toPath()), "UTF-8")));
    }

    /**
     * Sending before any saveAssessment is expected to throw IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void sendBeforeSaveIsRefused() {
        consoleSession("teacher\nsecret\n7\nG3B1\n").sendToServer();
    }
}
