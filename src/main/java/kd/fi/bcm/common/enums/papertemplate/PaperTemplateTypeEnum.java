/*
 * Names the paper template kinds; INVELIM is the only one defined here.
 */
package kd.fi.bcm.common.enums.papertemplate;

/**
 * The kinds of paper template, as stored in the templatetype field of a paper template catalog.
 */
public enum PaperTemplateTypeEnum {

    INVELIM
}
