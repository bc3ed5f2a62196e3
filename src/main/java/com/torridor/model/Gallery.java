/*
 * Holds one gallery entry: id, path, title, description and a type string, each with a getter and
 * a setter. Only the default constructor exists, so a new entry starts with all five fields null
 * until they are set.
 */
package com.torridor.model;

public class Gallery {
    String fld_gallery_id;
    String fld_gallery_path;
    String fld_gallery_title;
    String fld_gallery_description;
    /**
     * The type is a free String; nothing here limits which values it may take.
     */
    String fld_gallery_type;

    public String getFld_gallery_type() {
        return fld_gallery_type;
    }

    public void setFld_gallery_type(String fld_gallery_type) {
        this.fld_gallery_type = fld_gallery_type;
    }

    public String getFld_gallery_description() {
        return fld_gallery_description;
    }

    public void setFld_gallery_description(String fld_gallery_description) {
        this.fld_gallery_description = fld_gallery_description;
    }

    public void setFld_gallery_id(String fld_gallery_id) {
        this.fld_gallery_id = fld_gallery_id;
    }

    public void setFld_gallery_path(String fld_gallery_path) {
        this.fld_gallery_path = fld_gallery_path;
    }

    public void setFld_gallery_title(String fld_gallery_title) {
        this.fld_gallery_title = fld_gallery_title;
    }

    public String getFld_gallery_id() {
        return fld_gallery_id;
    }

    public String getFld_gallery_path() {
        return fld_gallery_path;
    }

    public String getFld_gallery_title() {
        return fld_gallery_title;
    }
}
