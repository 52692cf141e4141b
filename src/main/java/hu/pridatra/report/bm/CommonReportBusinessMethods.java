package hu.pridatra.report.bm;

import hu.pridatra.webdp.model.annotation.BusinessMethodContainer;
import hu.pridatra.webdp.model.common.AuditedEntity;

import java.io.Serializable;

/**
 * Business method container for the {@link AuditedEntity} class.
 */
@SuppressWarnings("unused")
@BusinessMethodContainer(
        businessEntityClass = AuditedEntity.class
)
public class CommonReportBusinessMethods implements Serializable {

}
