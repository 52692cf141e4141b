// Stand-in for the webdp platform: the default states of an entity.
package hu.pridatra.webdp.model.statemachine;

public class DefaultStateMachine {

    public enum Status {
        CREATED
    }
}
