// Stand-in for the webdp platform: an operation business method on an entity.
package hu.pridatra.webdp.ejb.webdpbusinessmethod;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;

public abstract class WebdpOperationMethod<R, E> {

    private final String methodKey;

    private MethodExecutionContext executionContext;

    public WebdpOperationMethod(String methodKey) {
        this.methodKey = methodKey;
    }

    protected abstract R doProcess(E businessEntity);

    public MethodExecutionContext getExecutionContext() {
        return executionContext;
    }

    /** The host's entry: runs the method on the entity in the context. */
    public R execute(E businessEntity, MethodExecutionContext executionContext) {
        this.executionContext = executionContext;
        return doProcess(businessEntity);
    }
}
