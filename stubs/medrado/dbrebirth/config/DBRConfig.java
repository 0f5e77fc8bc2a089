// Stand-in for Dragon Block Rebirth's config class. Its values here are plain ones picked for the
// stand-in: an attribute cap of 1000 and a cost of 50 training points per attribute point.
package medrado.dbrebirth.config;

public final class DBRConfig {
    public static long MAX_ATTRIBUTES = 1000L;
    public static long ATTRIBUTE_COST = 50L;

    private DBRConfig() {}
}
