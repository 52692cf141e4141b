// Stand-in for the webdp platform: filters entities by the user's rights.
package hu.pridatra.webdp.api.authorization;

import hu.pridatra.webdp.model.common.BusinessEntityHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AuthorizationUtil {

    private AuthorizationUtil() {
    }

    /** The provided entities on whose url + "/" + id the user holds a right. */
    public static <T extends BusinessEntityHolder<?>> List<T> authorizeEntities(Long userId, String url, EntityProvider<T> provider,
                                                                                UserAuthorizationManager authorizationManager) {
        List<T> authorized = new ArrayList<>();
        for (T entity : provider.getEntities()) {
            if (authorizationManager.isAuthorized(userId, url + "/" + entity.getId())) {
                authorized.add(entity);
            }
        }
        return authorized;
    }

    public interface EntityProvider<T> {

        Collection<T> getEntities();
    }
}
