// Stand-in for the webdp platform: the base of the persisted entities.
package hu.pridatra.webdp.model.common;

import hu.pridatra.webdp.model.annotation.ModuleUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@MappedSuperclass
public abstract class AuditedEntity implements BusinessEntityHolder<String>, Serializable {

    @Id
    private String id;

    @Temporal(TemporalType.TIMESTAMP)
    private Date modificationDate;

    private String businessEntityDescriptorId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Gives the entity its id, unless it has one, and returns it. */
    public String generateId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    /** The descriptor id set on the entity, else the one of its class. */
    public String getBusinessEntityDescriptorId() {
        return businessEntityDescriptorId != null ? businessEntityDescriptorId : ModuleUtils.getModulAndEntityUrlForEntity(getClass());
    }

    public void setBusinessEntityDescriptorId(String businessEntityDescriptorId) {
        this.businessEntityDescriptorId = businessEntityDescriptorId;
    }
}
