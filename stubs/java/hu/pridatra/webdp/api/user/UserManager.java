// Stand-in for the webdp platform: users.
package hu.pridatra.webdp.api.user;

import hu.pridatra.webdp.model.user.User;

public interface UserManager {

    User findUserById(Long id);
}
