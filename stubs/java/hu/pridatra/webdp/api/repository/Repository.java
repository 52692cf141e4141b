// Stand-in for the webdp platform: a configuration repository (this module calls none of its members).
package hu.pridatra.webdp.api.repository;

public interface Repository {
}
