import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import selnotia.model.PromptValidator;

/**
 * Example of a teacher's validator for the exercise TP1: the student writes a
 * Java program, here the file named on the command line (Main.java by default).
 *
 * On the console: java -cp target/selnotia-1.0.jar example/TP1Validator.java [file]
 * In the window:  java -cp target/selnotia-1.0.jar example/TP1Validator.java gui [file]
 */
public class TP1Validator {

    public static void main(String[] args) throws IOException {
        boolean gui = args.length > 0 && args[0].equals("gui");
        // The no-argument constructor opens the window and waits there for the form; passing any
        // object gives the console session instead, which reads its answers from standard input.
        PromptValidator validator = gui ? new PromptValidator() : new PromptValidator(new TP1Validator());
        // The file is always the last argument, and "gui" shifts it to index 1 or later: with only
        // "gui", length 1 is not above 1, so Main.java is used.
        Path source = Paths.get(args.length > (gui ? 1 : 0) ? args[args.length - 1] : "Main.java");

        if (Files.isReadable(source)) {
            validator.addValidDiagnostic("le fichier " + source + " est rendu");
        } else {
            validator.addErrorDiagnostic("le fichier " + source + " est absent");
        }
        // A plain text search: an absent file also counts as having no main.
        if (Files.isReadable(source) && new String(Files.readAllBytes(source), "UTF-8").contains("static void main(")) {
            validator.addValidDiagnostic("le programme a une méthode main");
        } else {
            validator.addErrorDiagnostic("le programme n'a pas de méthode main");
        }
        // The teacher answers this test by hand; 1 is the test number shown in the assessment.
        validator.checkValidation(1, "le programme affiche \"Bonjour\" à l'exécution");

        validator.showAssessement();
        validator.saveAssessment("TP1");
        if (validator.askQuestion("Envoyer le bilan au serveur ?")) {
            validator.sendToServer();
        }
    }
}
