// Stand-in for the webdp platform: texts in the users' languages.
package hu.pridatra.webdp.api.univ;

public interface UniversalLanguageManager {

    String getValue(String key, String language, Object[] args);
}
