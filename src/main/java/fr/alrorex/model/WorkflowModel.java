/*
 * Represents one node of a place hierarchy, typed as country, region, department or site. A node
 * can link to a parent node and carries a site count that is set after construction. The
 * constructor leaves the parent null, so hasParent stays false until setParent is given a non-null
 * node. Nodes order by name through a default-locale collator at tertiary strength.
 */
package fr.alrorex.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

public class WorkflowModel implements Serializable, Comparable<WorkflowModel> {

    private static final long serialVersionUID = -4494983395534337707L;

    private int _id;
    private String mName;
    /**
     * Remains 0 until setSiteCount is called, since the constructor does not set it.
     */
    private int mSiteCount;
    private WorkflowModelType mType;

    /**
     * Null for a top-level node; hasParent tests exactly this field.
     */
    private WorkflowModel mParent;

    public WorkflowModel(int id, String name, WorkflowModelType type) {
        this._id = id;
        this.mName = name;
        this.mType = type;
        this.mParent = null;
    }

    public int getId() {
        return _id;
    }

    public String getName() {
        return mName;
    }

    public int getSiteCount() {
        return mSiteCount;
    }

    public void setSiteCount(int siteCount) {
        this.mSiteCount = siteCount;
    }

    public WorkflowModelType getType() {
        return mType;
    }

    public boolean hasParent() {
        return mParent != null;
    }

    public WorkflowModel getParent() {
        return mParent;
    }

    public void setParent(WorkflowModel parent) {
        this.mParent = parent;
    }

    @Override
    public int compareTo(WorkflowModel object) {
        // Compare names with the default locale collator
        Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.TERTIARY);
        return collator.compare(this.mName, object.mName);
    }

}
