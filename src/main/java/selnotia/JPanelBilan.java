package selnotia;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * JPanel used to display failed or successed test.
 *
 * This class is initialized with the name of group; the color of its content
 * can be set with setColor.
 * 
 * The default color of the counter is chosen in the properties file
 *
 */
public class JPanelBilan extends JPanel implements ListDataListener {

    /** The list model of JList component */
    private DefaultListModel listModel = new DefaultListModel();
    private JLabel jLabelTest;
    private JList jListTest;
    private JPanel jPanelTotal;
    private JScrollPane jScrollPaneTest;
    private JTextField jTextFieldTest;

    /**
     *  Constructor
     * 
     * @param name of group (Validated or Not_Validated.
     */
    public JPanelBilan(String name) {
        // The name is set before initComponents because that method reads it for the titled border
        // and then overwrites it with "Form".
        setName(name);
        initComponents();
        // This replaces the model created in initComponents, and the listener is added afterwards
        // so the counter follows only listModel.
        jListTest.setModel(listModel);
        listModel.addListDataListener(this);
    }

    /**
     * Adds test to the JList
     *
     * @param test the test to add.
     */
    public void addTest(String test) {
        this.listModel.addElement(test);
    }

    /**
     * Cleans the component of its content
     */
    public void clear() {
        listModel.clear();
    }

    /**
     * Set the text of content in the given color.
     *
     * @param color color to applies to the test.
     */
    public void setColor(Color color) {
        // The color applies to the counter and to the list entries; the label keeps its own color,
        // and the counter starts with the color from the resource file.
        jTextFieldTest.setForeground(color);
        jListTest.setForeground(color);
    }

    private void initComponents() {

        jScrollPaneTest = new JScrollPane();
        jListTest = new JList();
        jPanelTotal = new JPanel();
        jLabelTest = new JLabel();
        jTextFieldTest = new JTextField();

        // getName() still holds the group name here; moving this below the next line would title
        // every panel "Form".
        setBorder(BorderFactory.createTitledBorder(getName()));
        setName("Form"); // NOI18N
        setLayout(new BorderLayout());

        jScrollPaneTest.setName("jScrollPaneTest"); // NOI18N

        jListTest.setName("jListTest"); // NOI18N
        jScrollPaneTest.setViewportView(jListTest);

        add(jScrollPaneTest, BorderLayout.CENTER);

        jPanelTotal.setName("jPanelTotal"); // NOI18N
        jPanelTotal.setLayout(new BoxLayout(jPanelTotal, BoxLayout.X_AXIS));

        ResourceMap resourceMap = Application.getInstance(SelnoTiaApp.class).getContext().getResourceMap(JPanelBilan.class);
        jLabelTest.setText(resourceMap.getString("jLabelTest.text")); // NOI18N
        jLabelTest.setName("jLabelTest"); // NOI18N
        jPanelTotal.add(jLabelTest);

        jTextFieldTest.setEditable(false);
        jTextFieldTest.setForeground(resourceMap.getColor("jTextFieldTest.foreground")); // NOI18N
        jTextFieldTest.setText(resourceMap.getString("jTextFieldTest.text")); // NOI18N
        jTextFieldTest.setFocusable(false);
        jTextFieldTest.setName("jTextFieldTest"); // NOI18N
        jPanelTotal.add(jTextFieldTest);

        add(jPanelTotal, BorderLayout.NORTH);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        // The counter shows the size of the whole list, not of the added interval; three addTest
        // calls show "3".
        jTextFieldTest.setText(Integer.toString(listModel.size()));
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        // clear fires a removal, so the counter drops back to "0".
        jTextFieldTest.setText(Integer.toString(listModel.size()));
    }

    /**
     * Replacing an element leaves the size unchanged, so the counter stays correct.
     */
    @Override
    public void contentsChanged(ListDataEvent e) {
        //do nothing    
    }
}
