/*
 * Holds one row of the type-adjust list as plain string fields, filled either all at once by the
 * eight-argument constructor or field by field through setters. Implementing Serializable lets a
 * row be stored in an Intent or Bundle as a Serializable extra.
 */
package net.welvalix.sifa.aclient.ui.type_adjust.bean;

import java.io.Serializable;

public class TypeAdjustListBean implements Serializable {
    private String id;
    private String name;
    private String currentLevel;
    private String changeLevel;
    /**
     * TypeAdjustListAdapter switches on this code to pick the status color, so it must be non-null
     * when a row is shown.
     */
    private String spType;
    private String typeName;
    private String qType;
    private String sfsName;

    /**
     * Arguments are positional and all Strings, so swapping two, such as currentLevel and
     * changeLevel, still compiles.
     */
    public TypeAdjustListBean(String id, String name, String currentLevel, String changeLevel, String spType, String typeName, String qType, String sfsName) {
        this.id = id;
        this.name = name;
        this.currentLevel = currentLevel;
        this.changeLevel = changeLevel;
        this.spType = spType;
        this.typeName = typeName;
        this.qType = qType;
        this.sfsName = sfsName;
    }

    /**
     * Leaves every field null, so setSpType must be called before the adapter renders this row.
     */
    public TypeAdjustListBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(String currentLevel) {
        this.currentLevel = currentLevel;
    }

    public String getChangeLevel() {
        return changeLevel;
    }

    public void setChangeLevel(String changeLevel) {
        this.changeLevel = changeLevel;
    }

    public String getSpType() {
        return spType;
    }

    public void setSpType(String spType) {
        this.spType = spType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getqType() {
        return qType;
    }

    public void setqType(String qType) {
        this.qType = qType;
    }

    public String getSfsName() {
        return sfsName;
    }

    public void setSfsName(String sfsName) {
        this.sfsName = sfsName;
    }
}
