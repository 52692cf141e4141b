// Stand-in for the webdp platform: what a user searches for.
package hu.pridatra.webdp.api.suggestion;

public class SearchInfo {

    private final String text;

    public SearchInfo(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
