/*
 * A serializable description of one equality check: the model, a point of view fixing one member
 * per dimension, and the dimension whose left and right members are compared.
 */
package kd.fi.bcm.business.check;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * One check of a model's cube: at the members of pov, the values of the left members of the
 * dimension must add up to those of the right members.
 */
public class CheckParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String modelNumber;
    /**
     * Maps dimension number to member number; CheckServiceHelper turns each entry into a
     * one-member filter.
     */
    private final Map<String, String> pov;
    /**
     * The dimension that the left and right members belong to; it replaces any pov entry of the
     * same dimension.
     */
    private final String dimension;
    private final Collection<String> left;
    private final Collection<String> right;

    /**
     * The Map and Collections passed in must themselves be serializable for an instance to
     * serialize.
     */
    public CheckParam(String modelNumber, Map<String, String> pov, String dimension, Collection<String> left,
            Collection<String> right) {
        this.modelNumber = modelNumber;
        this.pov = pov;
        this.dimension = dimension;
        this.left = left;
        this.right = right;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public Map<String, String> getPov() {
        return pov;
    }

    public String getDimension() {
        return dimension;
    }

    public Collection<String> getLeft() {
        return left;
    }

    public Collection<String> getRight() {
        return right;
    }
}
