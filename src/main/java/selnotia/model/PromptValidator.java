package selnotia.model;

import java.awt.Component;
import java.io.Console;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import selnotia.PromptValidatorView;
import selnotia.SelnoTiaApp;

/**
 *
 * PromptValidator is the valider for validation exercice.
 *
 * The validator can be used in using
 * `addValidDiagnostic|addErrorDiagnostic` for the diagnostics, and
 * `checkValidation` for the end validation.
 *
 */
public class PromptValidator {

    /**
     * A Component selects dialogs and the frame, any other non-null object selects the console on
     * System.in, and null starts the frame and is replaced by the main frame.
     */
    private Object validatorClass;
    private Scanner scanner;
    private ArrayList<String> validTest = new ArrayList<String>();
    private ArrayList<String> invalidTest = new ArrayList<String>();
    private ValidatorSerializer validatorSerializer;

    public PromptValidator() {
        this(null);
    }

    public PromptValidator(Object validatorClass) {
        this.validatorClass = validatorClass;

        // Only the console branch creates the scanner, so the console helpers must only be reached
        // when validatorClass is not a Component.
        if (validatorClass instanceof Component || validatorClass==null) {
            SelnoTiaApp.launch(SelnoTiaApp.class, null);
            try {
                // launch() builds the window on the event thread: wait until it is built
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                    }
                });
            } catch (InterruptedException ex) {
                Logger.getLogger(PromptValidator.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvocationTargetException ex) {
                Logger.getLogger(PromptValidator.class.getName()).log(Level.SEVERE, null, ex);
            }
            // This runs after the frame exists because it fills the view's combo boxes and may
            // replace a null validatorClass.
            initView();
        } else {
            scanner = new Scanner(System.in);
        }
        // This runs last, so that in frame mode the login, password, increment and group are read
        // from the view built by initView.
        initValidatorSerialize();
    }

    /**
     * Add a diagnostic to the list of erroned diagnostic.
     *
     * @param diagnostic a string which represent the diagnostic
     *
     */
    public void addErrorDiagnostic(String diagnostic) {
        // The default number counts every entry already in the invalid list, including TEST
        // entries; with two entries present, the next is numbered 3.
        addErrorDiagnostic(invalidTest.size() + 1, diagnostic);
    }

    /**
     * Add a diagnostic to the list of erroned diagnostic.
     *
     * @param number a number which correspond to the test number.
     * @param diagnostic a string which represent the diagnostic
     *
     */
    public void addErrorDiagnostic(int number, String diagnostic) {
        invalidTest.add("Diagnostic " + number + " (" + diagnostic + ")");
    }

    /**
     * Add a diagnostic to the list of valid diagnostic.
     *
     * @param diagnostic a string which represent the diagnostic
     *
     */
    public void addValidDiagnostic(String diagnostic) {
        addValidDiagnostic(validTest.size() + 1, diagnostic);
    }

    /**
     * Add a diagnostic to the list of valid diagnostic.
     *
     * @param number a number which correspond to the test number.
     * @param diagnostic a string which represent the diagnostic
     *
     */
    public void addValidDiagnostic(int number, String diagnostic) {
        validTest.add("Diagnostic " + number + " (" + diagnostic + ")");
    }

    /**
     * Check if the test is validated and add to the valid or invalid list.
     *
     * @param number a number which correspond to the test number.
     * @param instruction a string which represent the test
     *
     */
    public void checkValidation(int number, String instruction) {
        // Only a "yes" or a "1" counts as valid; "no", "0" or a closed dialog lands in the invalid
        // list.
        if (check(number, instruction) == 1) {
            validTest.add("TEST " + number + " (" + instruction + ")");
        } else {
            invalidTest.add("TEST " + number + " (" + instruction + ")");
        }
    }

    /**
     * Ask to user a question and return a boolean.
     *
     * @param question a string which represent the question
     *
     */
    public boolean askQuestion(String question) {
        boolean ans = true;

        if (validatorClass instanceof Component) {
            Component component = (Component) validatorClass;
            ans = JOptionPane.showConfirmDialog(component, question, "Question", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION;
        } else {
            System.out.println(question);
            ans = consoleAnswer() == 1;
        }
        return ans;
    }

    /**
     * Show the bilan of the validation The bilan is printed if not display in a
     * new Frame.
     *
     */
    public void showAssessement() {

        // Each call appends the current lists to the view again.
        if (validatorClass instanceof Component) {
            showAssessementFrame();
        } else {
            showAssessementConsole();
        }
    }

    /**
     * Save the bilan into an XML File
     *
     * @param assessementName the name of assessement, e.g. TP1
     *
     */
    public void saveAssessment(String assessementName) {
        // Each call appends a new assessment and rewrites the whole file. The lists are kept, so
        // call reset between assessments or their tests are counted twice.
        validatorSerializer.buildAssessement(assessementName, validTest, invalidTest);
    }

    /**
     * Reset the assessement into the Frame and empty the list.
     *
     */
    public void reset() {
        // The serializer document is kept, so later saves add to the same file; reinit also starts
        // a new document.
        validTest.clear();
        invalidTest.clear();
        if (validatorClass instanceof Component) {
            SelnoTiaApp.getApplication().getPromptValidatorView().clear();
        }
    }

    /**
     * Reset the assessements into the Frame, empty the list and start a new
     * validation document.
     *
     */
    public void reinit() {
        reset();
        validatorSerializer.clear();
    }

    /**
     * Send the validation to the server
     * Before to send assessement be u need to save the Assessement into file
     * by calling saveAssessement(String)
     *
     */
    public void sendToServer() {
        // Before the first saveAssessment there is no file name, and this throws
        // IllegalStateException.
        validatorSerializer.sendValidation();
    }

    private void initView() {
        // The frame offers increments 1 to 10.
        Vector<Integer> incrementVector = new Vector<Integer>(10);

        for (int i = 1; i <= 10; i++) {
            incrementVector.add(i);
        }

        ComboBoxModel comboBoxModel = new DefaultComboBoxModel(incrementVector);
        SelnoTiaApp.getApplication().getPromptValidatorView().setIncrementList(comboBoxModel);

        // The loops give 5 × 9 = 45 names, from G1B1 to G5B9; the Vector grows past its initial
        // capacity of 25.
        Vector<String> groupVector = new Vector<String>(25);
        for (int i = 1; i <= 5; i++) {
            for (int j = 1; j < 10; j++) {
                groupVector.add("G" + i + "B" + j);
            }
        }

        comboBoxModel = new DefaultComboBoxModel(groupVector);
        SelnoTiaApp.getApplication().getPromptValidatorView().setGroupList(comboBoxModel);
        SelnoTiaApp.getApplication().getPromptValidatorView().standby();

        // Dialogs get the main frame as parent, and later instanceof Component checks take the
        // frame path.
        if (validatorClass == null) {
            validatorClass = SelnoTiaApp.getApplication().getMainFrame();
        }

    }

    private void initValidatorSerialize() {

        if (validatorSerializer != null) {
            return; //already initialised
        }

        validatorSerializer = new ValidatorSerializer("Unknow", 1);
        if (validatorClass instanceof Component) {
            validatorSerializer.setLogin(SelnoTiaApp.getApplication().getPromptValidatorView().getLogin());
            validatorSerializer.setPassword(SelnoTiaApp.getApplication().getPromptValidatorView().getPassword());
            // parseInt throws NumberFormatException if the view returns a non-numeric increment.
            validatorSerializer.setIncrement(Integer.parseInt(SelnoTiaApp.getApplication().getPromptValidatorView().getIncrement()));
            validatorSerializer.setGroupName(SelnoTiaApp.getApplication().getPromptValidatorView().getgroup());
        } else {
            // Each prompt repeats until the token matches its pattern; the login allows only
            // letters and underscores.
            validatorSerializer.setLogin(consoleAnswer("Saisir le login enseignant:", "[a-zA-Z_]+"));
            validatorSerializer.setPassword(consoleAnswer("Saisir le mot de passe:", ".+"));
            validatorSerializer.setIncrement(Integer.parseInt(consoleAnswer("Saisir le numéro d'incrément:", "[1-9]")));//donc ne laisse que 9 incréments possibles
            validatorSerializer.setGroupName(consoleAnswer("Saisir le nom du groupe:", "G[1-9]B[1-9]"));
        }
    }

    private void showAssessementConsole() {
        System.out.println("TEST VALIDEES: " + validTest.size());
        System.out.println("=============");
        for (String result : validTest) {
            System.out.println(result);
        }
        System.err.println("TEST NON VALIDEES: " + invalidTest.size());
        System.err.println("=================");
        for (String result : invalidTest) {
            System.err.println(result);
        }
    }

    private void showAssessementFrame() {
        PromptValidatorView promptValidatorView = SelnoTiaApp.getApplication().getPromptValidatorView();
        for (String result : validTest) {
            promptValidatorView.addTest(result, true);
        }
        for (String result : invalidTest) {
            promptValidatorView.addTest(result, false);
        }
    }

    private int check(int number, String instruction) {
        if (validatorClass instanceof Component) {
            Component component = (Component) validatorClass;
            return ((JOptionPane.showConfirmDialog(component,
                    "La vérification n°" + number + " suivante est-elle valide :\n "
                    + instruction + "?", "Vérfication validateur", JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION) ? 1 : 0);
        } else {
            return consoleCheck(number, instruction);
        }
    }

    private int consoleCheck(int number, String instruction) {
        System.err.println("VERIFICATION VALIDATEUR");
        System.err.println("=======================");
        System.out.println("La vérification n°" + number + " suivante est-elle valide : " + instruction + "?)");
        return consoleAnswer();
    }

    /**
     * Tokens are read until one is exactly "0" or "1", so "01" or "yes" are rejected.
     */
    private int consoleAnswer() {
        System.out.println("1 pour OK et 0 pour NO");
        String response = scanner.next();

        while (!response.equals("0") && !response.equals("1")) {
            System.err.println("Erreur de saisie. Tappez 1 si OK et 0 si NO");
            response = scanner.next();
        }

        return Integer.parseInt(response);
    }

    private String consoleAnswer(String question, String pattern) {
        return consoleAnswer(question, pattern, false);
    }

    private String consoleAnswer(String question, String pattern, boolean hide) {
        String response = "";

        if (hide) {
            char[] passwd = {};
            Console cons;

            if ((cons = System.console()) != null
                    && (passwd = cons.readPassword("[%s]", "Password:")) != null) {
                Arrays.fill(passwd, ' ');
            }
            response = new String(passwd);
        } else {
            System.out.println(question);
            boolean result = false;
            while (!result) {
                try {
                    // next(pattern) must match the whole token, so "G1B1x" is rejected. nextLine
                    // drops the rest of the line so the same token is not tried again.
                    response = scanner.next(pattern);
                    result = true;
                } catch (Exception e) {
                    System.err.println("Erreur de saisie. La réponse doit respecter le pattern " + pattern);
                    scanner.nextLine();
                }
            }
        }
        return response;
    }
}
