// Stand-in for the other application's module (epbs): a field of a search index: the document key (name) and the entity property it is read from (alias).
package kd.epm.epbs.business.es;

public class EsIndexField {

    private final String name;
    private final String alias;

    public EsIndexField(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
