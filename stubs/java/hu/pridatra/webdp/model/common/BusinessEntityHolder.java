// Stand-in for the webdp platform: an entity the platform knows by its business entity descriptor.
package hu.pridatra.webdp.model.common;

public interface BusinessEntityHolder<ID> {

    ID getId();

    /** The id of the descriptor of the entity's own type. */
    String getBusinessEntityDescriptorId();
}
