// Stand-in for the webdp platform: one bean for the platform services that the report module is injected with.
package hu.pridatra.webdp.ejb.core;

import hu.pridatra.webdp.api.authorization.UserAuthorizationManager;
import hu.pridatra.webdp.api.businessentity.BusinessEntityManagerRemote;
import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.api.cache.WebdpCache;
import hu.pridatra.webdp.api.cache.WebdpCacheManager;
import hu.pridatra.webdp.api.document.DocumentManager;
import hu.pridatra.webdp.api.ruleexecutor.RuleExecutor;
import hu.pridatra.webdp.api.rulelog.RuleLogManager;
import hu.pridatra.webdp.api.systemproperty.SystemProperty;
import hu.pridatra.webdp.api.systemproperty.SystemPropertyManager;
import hu.pridatra.webdp.api.systemproperty.SystemPropertyNotFoundException;
import hu.pridatra.webdp.api.univ.UniversalLanguageManager;
import hu.pridatra.webdp.api.user.UserManager;
import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;
import hu.pridatra.webdp.model.document.DocumentEntity;
import hu.pridatra.webdp.model.user.User;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Stateless;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class PlatformServicesBean extends AbstractManager implements SystemPropertyManager, BusinessEntityManagerRemote,
        DocumentManager, UniversalLanguageManager, UserManager, UserAuthorizationManager, RuleExecutor, WebdpCacheManager,
        RuleLogManager {

    private static final Logger logger = LoggerFactory.getLogger("rulelog");

    private final Map<String, String> systemProperties = new ConcurrentHashMap<>();

    private final Map<Long, Set<String>> rights = new ConcurrentHashMap<>();

    private final Map<String, WebdpCache<?, ?>> caches = new ConcurrentHashMap<>();

    /** The host's entry to set a system property; a date is set under "module/group/name" as yyyy-MM-dd. */
    public void setSystemProperty(String name, String value) {
        systemProperties.put(name, value);
    }

    /** The host's entry to grant a user a right; it covers every URL it prefixes. */
    public void grantRight(Long userId, String right) {
        rights.computeIfAbsent(userId, id -> new HashSet<>()).add(right);
    }

    public SystemProperty getSystemProperty(String name) throws SystemPropertyNotFoundException {
        String value = systemProperties.get(name);
        if (value == null) {
            throw new SystemPropertyNotFoundException(name);
        }
        return new SystemProperty(value);
    }

    public Date getPropertyValueAsDate(String module, String group, String name) throws SystemPropertyNotFoundException {
        LocalDate date = LocalDate.parse(getSystemProperty(module + "/" + group + "/" + name).getValue());
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public BusinessEntityDescriptor getBusinessEntityById(String id) {
        return find(BusinessEntityDescriptor.class, id);
    }

    public BusinessEntityDescriptor getReportDocumentDescriptorByEntity(String businessEntityDescriptorId) {
        BusinessEntityDescriptor descriptor = getBusinessEntityById(businessEntityDescriptorId);
        while (descriptor != null && descriptor.getReportDocumentDescriptor() == null) {
            descriptor = descriptor.getParent();
        }
        return descriptor == null ? null : descriptor.getReportDocumentDescriptor();
    }

    public DocumentEntity saveDocument(DocumentEntity document, MethodExecutionContext executionContext) {
        return save(document, executionContext);
    }

    /** The key itself: the host sets no texts here. */
    public String getValue(String key, String language, Object[] args) {
        return key;
    }

    public User findUserById(Long id) {
        return find(User.class, id);
    }

    public boolean isAuthorized(Long userId, String url) {
        return rights.getOrDefault(userId, Set.of()).stream().anyMatch(url::startsWith);
    }

    @SuppressWarnings("unchecked")
    public <K, V> WebdpCache<K, V> getCache(String name) {
        return (WebdpCache<K, V>) caches.computeIfAbsent(name, n -> new WebdpCache<>());
    }

    public void log(String line) {
        logger.info(line);
    }

    public void logInNewTransaction(String line) {
        logger.warn(line);
    }
}
