// Stand-in for the webdp platform: search helpers.
package hu.pridatra.webdp.api.suggestion;

import hu.pridatra.webdp.model.common.BusinessEntityHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SearchUtils {

    private SearchUtils() {
    }

    /** A suggestion for each entity whose id holds the searched text, whatever its case. */
    public static List<Suggestion> convertBusinessEntitiesToSuggestions(Iterable<? extends BusinessEntityHolder<?>> entities, SearchInfo info) {
        String text = info.getText() == null ? "" : info.getText().toLowerCase(Locale.ROOT);
        List<Suggestion> suggestions = new ArrayList<>();
        for (BusinessEntityHolder<?> entity : entities) {
            if (entity.getId() != null && entity.getId().toString().toLowerCase(Locale.ROOT).contains(text)) {
                suggestions.add(new Suggestion(entity.getBusinessEntityDescriptorId(), entity.getId().toString()));
            }
        }
        return suggestions;
    }
}
