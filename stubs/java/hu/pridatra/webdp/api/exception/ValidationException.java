// Stand-in for the webdp platform: validation messages, thrown together.
package hu.pridatra.webdp.api.exception;

import hu.pridatra.webdp.util.BaseException;

import java.util.ArrayList;
import java.util.List;

public class ValidationException extends BaseException {

    private final List<String> messages = new ArrayList<>();

    public ValidationException() {
        super("validation failed");
    }

    public void addValidationMessage(String field, String fieldUniv, String messageUniv, Object[] args) {
        messages.add(field + ": " + messageUniv);
    }

    /** Throws this exception when it holds a message. */
    public void throwThis() {
        if (!messages.isEmpty()) {
            throw this;
        }
    }

    @Override
    public String getMessage() {
        return String.join(", ", messages);
    }
}
