/*
 * Holds a template as TemplateUtil.getTemplateModel assembled it: fixed ids and texts, plus the
 * lists of areas, viewpoints and page dimensions. The lists are stored and returned as given, so
 * changes made to a returned list show through here. Areas are reached by their range through
 * findAreaByArea rather than as a list.
 */
package kd.fi.bcm.business.template.model;

import java.util.List;

/**
 * A report template: its spreadsheet (rptdata) and its layout: dimension areas, viewpoint and page
 * dimensions.
 */
public class TemplateModel {

    private final Long id;
    private final String number;
    private final String name;
    private final Long modelId;
    /**
     * The stored spreadsheet text; nothing here parses it.
     */
    private final String rptData;
    private final List<AreaRangeEntry> areaRangeEntries;
    private final List<ViewPointDimensionEntry> viewPointDimensionEntries;
    private final List<PageDimensionEntry> pageDimensionEntries;

    public TemplateModel(Long id, String number, String name, Long modelId, String rptData, List<AreaRangeEntry> areaRangeEntries,
                         List<ViewPointDimensionEntry> viewPointDimensionEntries, List<PageDimensionEntry> pageDimensionEntries) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.modelId = modelId;
        this.rptData = rptData;
        this.areaRangeEntries = areaRangeEntries;
        this.viewPointDimensionEntries = viewPointDimensionEntries;
        this.pageDimensionEntries = pageDimensionEntries;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public Long getModelId() {
        return modelId;
    }

    public String getRptData() {
        return rptData;
    }

    /** The dimension area of that range; null when the template has none. */
    public AreaRangeEntry findAreaByArea(String areaRange) {
        // Returns the first area whose range equals the argument, ignoring case, so with two
        // ranges differing only in case the earlier one wins. A null argument matches nothing,
        // while an area with a null range throws NullPointerException.
        return areaRangeEntries.stream().filter(a -> a.getAreaRange().equalsIgnoreCase(areaRange)).findFirst().orElse(null);
    }

    public List<ViewPointDimensionEntry> getViewPointDimensionEntries() {
        return viewPointDimensionEntries;
    }

    public List<PageDimensionEntry> getPageDimensionEntries() {
        return pageDimensionEntries;
    }
}
