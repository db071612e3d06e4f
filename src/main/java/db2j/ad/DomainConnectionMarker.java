package db2j.ad;

/**
 * Marks a domain connection. It has no members.
 */
public interface DomainConnectionMarker {
}
