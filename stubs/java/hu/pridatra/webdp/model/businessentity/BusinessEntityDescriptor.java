// Stand-in for the webdp platform: the descriptor of a business entity type.
package hu.pridatra.webdp.model.businessentity;

import hu.pridatra.webdp.model.common.AuditedEntity;
import hu.pridatra.webdp.util.BaseException;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class BusinessEntityDescriptor extends AuditedEntity {

    @ManyToOne
    private BusinessEntityDescriptor parent;

    private String javaClassName;

    /** The document entity type that stores the printed reports of this type. */
    @ManyToOne
    private BusinessEntityDescriptor reportDocumentDescriptor;

    public BusinessEntityDescriptor() {
    }

    public BusinessEntityDescriptor(String id, Class<?> javaClass, BusinessEntityDescriptor parent) {
        setId(id);
        this.javaClassName = javaClass.getName();
        this.parent = parent;
    }

    public BusinessEntityDescriptor getParent() {
        return parent;
    }

    public Class<?> getJavaClass() {
        try {
            return Class.forName(javaClassName, true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            throw new BaseException(e);
        }
    }

    public BusinessEntityDescriptor getReportDocumentDescriptor() {
        return reportDocumentDescriptor;
    }

    public void setReportDocumentDescriptor(BusinessEntityDescriptor reportDocumentDescriptor) {
        this.reportDocumentDescriptor = reportDocumentDescriptor;
    }
}
