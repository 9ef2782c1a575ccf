/*
 * Swing application entry point that builds one SelnoTiaView at startup and hands it out as the
 * prompt view.
 */
package selnotia;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class SelnoTiaApp extends SingleFrameApplication {

    private SelnoTiaView selnoTiaView;

    @Override
    protected void startup() {
        selnoTiaView = new SelnoTiaView(this);
        show(selnoTiaView);
    }

    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * Each call shows the frame again before returning it, so any caller that reaches the view
     * also makes the window visible.
     */
    public PromptValidatorView getPromptValidatorView() {
        this.show(selnoTiaView);
        return selnoTiaView;
    }

    public static SelnoTiaApp getApplication() {
        return Application.getInstance(SelnoTiaApp.class);
    }

    public static void main(String[] args) {
        launch(SelnoTiaApp.class, args);
    }
}
