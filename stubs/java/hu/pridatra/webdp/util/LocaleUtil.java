// Stand-in for the webdp platform: language codes to locales.
package hu.pridatra.webdp.util;

import java.util.Locale;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static Locale langToLocale(String language) {
        return StringUtils.isEmpty(language) ? Locale.getDefault() : Locale.forLanguageTag(language);
    }
}
