// Stand-in for the webdp platform: business entity descriptors.
package hu.pridatra.webdp.api.businessentity;

import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;

public interface BusinessEntityManagerRemote {

    BusinessEntityDescriptor getBusinessEntityById(String id);

    /** The descriptor of the document entity that stores printed reports of the entity type (or of its nearest parent). */
    BusinessEntityDescriptor getReportDocumentDescriptorByEntity(String businessEntityDescriptorId);
}
