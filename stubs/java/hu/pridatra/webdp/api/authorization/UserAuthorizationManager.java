// Stand-in for the webdp platform: users' rights.
package hu.pridatra.webdp.api.authorization;

public interface UserAuthorizationManager {

    /** Whether the user holds a right that covers the URL. */
    boolean isAuthorized(Long userId, String url);
}
