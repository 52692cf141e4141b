// Stand-in for the webdp platform: kinds of business methods.
package hu.pridatra.webdp.model.common;

public enum BusinessMethodType {
    OPERATION
}
