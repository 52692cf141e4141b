// Stand-in for the webdp platform: stored documents.
package hu.pridatra.webdp.api.document;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.model.document.DocumentEntity;

public interface DocumentManager {

    DocumentEntity saveDocument(DocumentEntity document, MethodExecutionContext executionContext);
}
