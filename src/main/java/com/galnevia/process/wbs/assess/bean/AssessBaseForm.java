/*
 * Base form for the assessment beans. It identifies each object by a long id, where -1 means the
 * object has not been given one yet.
 */
package com.galnevia.process.wbs.assess.bean;

import java.io.Serializable;

import org.apache.struts.action.ActionForm;

public abstract class AssessBaseForm extends ActionForm implements Serializable {
    private long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isNew() {
        return this.id == -1;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AssessBaseForm)) {
            return false;
        } else {
            // Equality compares ids only, so two different subclasses with the same id are equal.
            // For example, an AssessItem with id 5 equals a ResourceMod with id 5.
            return this.id == ((AssessBaseForm) obj).getId();
        }
    }

    public String toString() {
        return getClass().getName() + " " + this.id;
    }
}
