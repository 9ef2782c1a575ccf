/*
 * Builds a Swing window with a form (login, password, increment, group) above two result panels,
 * and serves as the PromptValidatorView through which a validator thread drives the window. The
 * validator thread fills the two combo boxes and blocks in standby(). The Validate button runs
 * validateForm() on the event thread, which clears the shared waiting flag under this object's
 * monitor and wakes the waiting thread. The validator then reads the form through the getters and
 * reports each result with addTest. clear empties the credential fields and, unless told to keep
 * them, both panels.
 */
package selnotia;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main window of the application.
 *
 * The teacher gives there his login, password, increment and group, then
 * validates the form; the assessment is shown in two panels, one for the
 * validated tests and one for the others.
 */
public class SelnoTiaView extends FrameView implements PromptValidatorView {

    /** True while a validator waits for the form in standby() */
    private boolean waiting;
    private JButton jButtonValidate;
    private JComboBox jComboBoxGroup;
    private JComboBox jComboBoxIncrement;
    private JLabel jLabelGroup;
    private JLabel jLabelIncrement;
    private JLabel jLabelLogin;
    private JLabel jLabelPassword;
    private JPanelBilan jPanelBilanNotValidated;
    /**
     * The validated panel is added first to the results grid, so it is child 0 and the other panel
     * is child 1; the window test reads them by those indexes.
     */
    private JPanelBilan jPanelBilanValidated;
    private JPanel jPanelForm;
    private JPanel jPanelResults;
    private JPasswordField jPasswordField;
    private JTextField jTextFieldLogin;
    private JPanel mainPanel;

    /**
     * Constructor
     *
     * @param app the application which shows this view.
     */
    public SelnoTiaView(SingleFrameApplication app) {
        super(app);
        // initComponents must run first, because mainPanel is still null until it does.
        initComponents();
        setComponent(mainPanel);
    }

    @Override
    public void setGroupList(ComboBoxModel cbm) {
        jComboBoxGroup.setModel(cbm);
    }

    @Override
    public void setIncrementList(ComboBoxModel cbm) {
        jComboBoxIncrement.setModel(cbm);
    }

    @Override
    public String getLogin() {
        return jTextFieldLogin.getText();
    }

    @Override
    public String getPassword() {
        // JPasswordField gives a char array, so each call builds a new String from the current
        // contents.
        return new String(jPasswordField.getPassword());
    }

    @Override
    public String getIncrement() {
        // String.valueOf turns any selected item into its text, for example Integer 3 into "3".
        // With no selection it gives the string "null", not a null reference.
        return String.valueOf(jComboBoxIncrement.getSelectedItem());
    }

    @Override
    public String getgroup() {
        return String.valueOf(jComboBoxGroup.getSelectedItem());
    }

    /**
     * Blocks the calling thread until the form is validated.
     */
    @Override
    public synchronized void standby() {
        // The flag is set on entry, so a click made before this call does not count; only a
        // validateForm() that comes after it releases the thread.
        waiting = true;
        // The flag is tested again after each wake-up, because wait() may return without a notify.
        while (waiting) {
            try {
                wait();
            } catch (InterruptedException ex) {
                // When interrupted, the method logs the error and returns early with waiting still
                // true.
                Logger.getLogger(SelnoTiaView.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
        }
    }

    /**
     * Validates the form: releases the validator waiting in standby().
     */
    @Action
    public synchronized void validateForm() {
        // This is synchronized on the same monitor as standby(), so the flag change and notifyAll
        // are seen by the thread inside wait(). notifyAll releases every thread waiting there.
        waiting = false;
        notifyAll();
    }

    @Override
    public void clear() {
        // With false, both result panels are emptied as well as the login and password.
        clear(false);
    }

    @Override
    public void clear(boolean keepTests) {
        // The credentials are always cleared; keepTests decides only whether the two panels keep
        // their lists.
        jTextFieldLogin.setText("");
        jPasswordField.setText("");
        if (!keepTests) {
            jPanelBilanValidated.clear();
            jPanelBilanNotValidated.clear();
        }
    }

    @Override
    public void addTest(String result, boolean wasChecked) {
        // A result whose check passed goes to the left (validated) panel; any other result goes to
        // the right one.
        if (wasChecked) {
            jPanelBilanValidated.addTest(result);
        } else {
            jPanelBilanNotValidated.addTest(result);
        }
    }

    private void initComponents() {

        mainPanel = new JPanel();
        jPanelForm = new JPanel();
        jLabelLogin = new JLabel();
        jTextFieldLogin = new JTextField();
        jLabelPassword = new JLabel();
        jPasswordField = new JPasswordField();
        jLabelIncrement = new JLabel();
        jComboBoxIncrement = new JComboBox();
        jLabelGroup = new JLabel();
        jComboBoxGroup = new JComboBox();
        jButtonValidate = new JButton();
        jPanelResults = new JPanel();
        jPanelBilanValidated = new JPanelBilan("Validated");
        jPanelBilanNotValidated = new JPanelBilan("Not_Validated");

        // The component names are the keys by which the window test finds each widget.
        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setLayout(new BorderLayout());

        ResourceMap resourceMap = getResourceMap();
        jPanelForm.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jPanelForm.border.title"))); // NOI18N
        jPanelForm.setName("jPanelForm"); // NOI18N
        // Zero rows with two columns lets the grid grow by rows, each label beside its field. The
        // eight labels and fields fill four rows, and the button, the ninth component, starts a
        // fifth row alone in the left cell.
        jPanelForm.setLayout(new GridLayout(0, 2));

        jLabelLogin.setText(resourceMap.getString("jLabelLogin.text")); // NOI18N
        jLabelLogin.setName("jLabelLogin"); // NOI18N
        jPanelForm.add(jLabelLogin);

        jTextFieldLogin.setName("jTextFieldLogin"); // NOI18N
        jPanelForm.add(jTextFieldLogin);

        jLabelPassword.setText(resourceMap.getString("jLabelPassword.text")); // NOI18N
        jLabelPassword.setName("jLabelPassword"); // NOI18N
        jPanelForm.add(jLabelPassword);

        jPasswordField.setName("jPasswordField"); // NOI18N
        jPanelForm.add(jPasswordField);

        jLabelIncrement.setText(resourceMap.getString("jLabelIncrement.text")); // NOI18N
        jLabelIncrement.setName("jLabelIncrement"); // NOI18N
        jPanelForm.add(jLabelIncrement);

        jComboBoxIncrement.setName("jComboBoxIncrement"); // NOI18N
        jPanelForm.add(jComboBoxIncrement);

        jLabelGroup.setText(resourceMap.getString("jLabelGroup.text")); // NOI18N
        jLabelGroup.setName("jLabelGroup"); // NOI18N
        jPanelForm.add(jLabelGroup);

        jComboBoxGroup.setName("jComboBoxGroup"); // NOI18N
        jPanelForm.add(jComboBoxGroup);

        // The button takes the Action built from the @Action method validateForm, looked up by
        // name in the framework's action map for this class and instance.
        jButtonValidate.setAction(getContext().getActionMap(SelnoTiaView.class, this).get("validateForm")); // NOI18N
        jButtonValidate.setName("jButtonValidate"); // NOI18N
        jPanelForm.add(jButtonValidate);

        // BorderLayout gives the form its preferred height at the top and leaves the rest of the
        // window to the results.
        mainPanel.add(jPanelForm, BorderLayout.NORTH);

        jPanelResults.setName("jPanelResults"); // NOI18N
        // One row with two equal columns puts the two panels side by side.
        jPanelResults.setLayout(new GridLayout(1, 2));

        jPanelBilanValidated.setColor(resourceMap.getColor("jPanelBilanValidated.foreground")); // NOI18N
        jPanelResults.add(jPanelBilanValidated);

        jPanelBilanNotValidated.setColor(resourceMap.getColor("jPanelBilanNotValidated.foreground")); // NOI18N
        jPanelResults.add(jPanelBilanNotValidated);

        mainPanel.add(jPanelResults, BorderLayout.CENTER);
    }
}
