/*
 * Contract for the window that collects login, password, increment and group from lists, and shows
 * each test result marked as checked or not.
 */
package selnotia;

import javax.swing.ComboBoxModel;

public interface PromptValidatorView {

    public void setGroupList(ComboBoxModel cbm);
    public void setIncrementList(ComboBoxModel cbm);

    public String getLogin();
    public String getPassword();
    public String getIncrement();
    public String getgroup();

    public void standby();
    public void clear();
    public void clear(boolean keepTests);

    public void addTest(String result, boolean wasChecked);
}
