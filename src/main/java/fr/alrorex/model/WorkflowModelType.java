/*
 * Lists the four kinds of WorkflowModel node: COUNTRY, REGION, DEPARTMENT and SITE.
 */
package fr.alrorex.model;

public enum WorkflowModelType {

    COUNTRY, REGION, DEPARTMENT, SITE

}
