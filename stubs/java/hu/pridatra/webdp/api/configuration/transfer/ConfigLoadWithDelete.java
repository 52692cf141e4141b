// Stand-in for the webdp platform: a handler that deletes, on a configuration load, the entities the load does not hold.
package hu.pridatra.webdp.api.configuration.transfer;

public interface ConfigLoadWithDelete {
}
