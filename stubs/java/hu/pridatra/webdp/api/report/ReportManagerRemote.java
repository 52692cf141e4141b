// Stand-in for the webdp platform: the remote view of the report module's API.
package hu.pridatra.webdp.api.report;

public interface ReportManagerRemote extends ReportManager {
}
