package db2j.ad;

/**
 * One entry of the query history: the query, the rows it gave and its status text.
 */
public class QueryHistoryEntry {
    String query;
    k container;
    String status;

    public QueryHistoryEntry(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public k getContainer() {
        return container;
    }

    public void setContainer(k container) {
        this.container = container;
    }

    /**
     * The localized row count and timing text of the query.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
