// Stand-in for the webdp platform: a message a validation rule gives.
package hu.pridatra.webdp.model.validation;

public class ValidationResult {

    private final String messageUniv;

    public ValidationResult(String messageUniv) {
        this.messageUniv = messageUniv;
    }

    public String getMessageUniv() {
        return messageUniv;
    }
}
