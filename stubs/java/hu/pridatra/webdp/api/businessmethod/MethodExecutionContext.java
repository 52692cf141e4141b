// Stand-in for the webdp platform: the context a business method runs in.
package hu.pridatra.webdp.api.businessmethod;

import java.util.HashMap;
import java.util.Map;

public class MethodExecutionContext {

    private final Long userId;

    private final String applicationUrl;

    private final Map<String, Object> additionalReportParameters = new HashMap<>();

    public MethodExecutionContext(Long userId, String applicationUrl) {
        this.userId = userId;
        this.applicationUrl = applicationUrl;
    }

    public Long getUserId() {
        return userId;
    }

    public Map<String, Object> getAdditionalReportParameters() {
        return additionalReportParameters;
    }

    /** The state transition the method runs in, when it was started from a page of the application. */
    public TransitionExecutionContext getTransitionExecutionContext() {
        return applicationUrl == null ? null : () -> applicationUrl;
    }

    public interface TransitionExecutionContext {

        String getApplicationUrl();
    }
}
