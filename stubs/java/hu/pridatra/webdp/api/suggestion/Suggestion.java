// Stand-in for the webdp platform: an entity offered for a search.
package hu.pridatra.webdp.api.suggestion;

public class Suggestion {

    private final String businessEntityDescriptorId;

    private final String id;

    public Suggestion(String businessEntityDescriptorId, String id) {
        this.businessEntityDescriptorId = businessEntityDescriptorId;
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
