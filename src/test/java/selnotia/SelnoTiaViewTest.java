/*
 * Drives the real window through a whole session. A background thread constructs a PromptValidator
 * with no arguments and stays blocked until the form is validated. Meanwhile the test finds
 * widgets by name, fills the form on the event thread and clicks Validate until that thread ends.
 * It then checks that each diagnostic lands in the correct panel, that the saved file name begins
 * with the group and increment, and that reset empties both panels. The validator field is written
 * by the session thread and read only after the join.
 */
package selnotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import selnotia.model.PromptValidator;

/**
 * The window session, run under a display (Xvfb on a machine without one).
 */
public class SelnoTiaViewTest {

    private PromptValidator validator;

    /**
     * A depth-first search that returns the first descendant with that name, in child order, or
     * null. The container's own name is not checked.
     */
    private static Component find(Container container, String name) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Frame mainFrame() throws InterruptedException {
        // Polls up to 200 times at 100 ms, about 20 s, for a showing frame named "mainFrame".
        for (int i = 0; i < 200; i++) {
            for (Frame frame : Frame.getFrames()) {
                if ("mainFrame".equals(frame.getName()) && frame.isShowing()) {
                    return frame;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the SelnoTia window did not open");
    }

    private static String counter(Container panel) {
        return ((JTextField) find(panel, "jTextFieldTest")).getText();
    }

    @Test
    public void formThenAssessmentInPanels() throws Exception {
        // the event thread is busy for a while, as on a loaded machine: the window is built late
        SwingUtilities.invokeLater(() -> {
            try {
                Thread.sleep(2500);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        });
        // validator stays null until the constructor returns, which is only after the form is
        // validated.
        Thread session = new Thread(() -> validator = new PromptValidator());
        session.start();
        Frame frame = mainFrame();
        final JComboBox group = (JComboBox) find(frame, "jComboBoxGroup");
        // Waits up to 10 s for the group list to be filled, so that selecting "G2B4" matches an
        // item.
        for (int i = 0; i < 100 && group.getItemCount() == 0; i++) {
            Thread.sleep(100);
        }
        final JComboBox increment = (JComboBox) find(frame, "jComboBoxIncrement");
        final JTextField login = (JTextField) find(frame, "jTextFieldLogin");
        final JTextField password = (JTextField) find(frame, "jPasswordField");
        final JButton validate = (JButton) find(frame, "jButtonValidate");
        // The widgets are changed on the event thread, and invokeAndWait ensures every change is
        // done before the first click.
        SwingUtilities.invokeAndWait(() -> {
            login.setText("teacher");
            password.setText("secret");
            // Integer 3 must match an increment item. Together with group G2B4 it gives the file
            // prefix "G2B4_I3_".
            increment.setSelectedItem(3);
            group.setSelectedItem("G2B4");
        });
        // A click that arrives before the validator enters standby() is lost, so the test clicks
        // up to 50 times, joining for 200 ms after each click.
        for (int i = 0; i < 50 && session.isAlive(); i++) {
            SwingUtilities.invokeAndWait(validate::doClick);
            session.join(200);
        }
        assertFalse("the constructor still waits for the form", session.isAlive());

        validator.addValidDiagnostic("compile");
        validator.addErrorDiagnostic("affiche");
        validator.showAssessement();
        Container results = (Container) find(frame, "jPanelResults");
        Container validated = (Container) results.getComponent(0);
        Container notValidated = (Container) results.getComponent(1);
        assertEquals("1", counter(validated));
        assertEquals("1", counter(notValidated));
        // Each panel numbers its own diagnostics, so both panels start at "Diagnostic 1".
        assertEquals("Diagnostic 1 (compile)", ((JList) find(validated, "jListTest")).getModel().getElementAt(0));
        assertEquals("Diagnostic 1 (affiche)", ((JList) find(notValidated, "jListTest")).getModel().getElementAt(0));

        validator.saveAssessment("TP1");
        File[] saved = new File(".").listFiles((dir, name) -> name.startsWith("G2B4_I3_") && name.endsWith(".xml"));
        assertEquals(1, saved.length);
        // Exactly one matching file is expected, and it is deleted so that later runs still find
        // only one.
        assertTrue(saved[0].delete());

        validator.reset();
        assertEquals("0", counter(validated));
        assertEquals("0", counter(notValidated));
        assertEquals(0, ((JList) find(validated, "jListTest")).getModel().getSize());
    }
}
