/*
 * Holds the documentation fields for one element as plain mutable state, which providers fill
 * through setters and callers read through the IDocumentationInfo getters. Parameter names and
 * their descriptions are parallel arrays matched by index.
 */
package com.daltelin.pdt.text.objectbrowser;

public class DocumentationInfo implements IDocumentationInfo {
    private String name;
    private String summaryText;
    /**
     * Arrays start empty rather than null, so callers can loop over them without checks.
     */
    private String[] parameterName = new String[0];
    private String[] parameterSummaryText = new String[0];
    private String returnValueText;

    private String[] exampleTitles = new String[0];
    private String[] exampleLocations = new String[0];

    /**
     * Leaves name, summary and return text null until they are set.
     */
    public DocumentationInfo() {
    }

    public DocumentationInfo(String name, String summaryText) {
        this.name = name;
        this.summaryText = summaryText;
        // Unlike the no-argument constructor, this one starts the return text as an empty string.
        returnValueText = "";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String[] getParameterNames() {
        // Returns the stored array itself, so changes a caller makes show in this object.
        return parameterName;
    }

    @Override
    public String[] getParameterSummaryText() {
        return parameterSummaryText;
    }

    @Override
    public String getParameterSummaryText(int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return parameterSummaryText[index];
    }

    @Override
    public String getParameterSummaryText(String parameter) {
        int i;

        // Linear search: with duplicate names the first one wins, and a name that is not present
        // yields null.
        for (i = 0; i < parameterName.length; i++) {
            if (parameter.equals(parameterName[i])) {
                break;
            }
        }

        if (i < parameterName.length) {
            return parameterSummaryText[i];
        }

        return null;
    }

    @Override
    public String getReturnValueText() {
        return returnValueText;
    }

    @Override
    public String getSummaryText() {
        return summaryText;
    }

    @Override
    public String[] getExampleTitles() {
        return this.exampleTitles;
    }

    @Override
    public String[] getExampleLocations() {
        return this.exampleLocations;
    }

    public void setParameterName(String[] parameterName) {
        this.parameterName = parameterName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParameterSummaryText(String[] parameterSummaryText) {
        this.parameterSummaryText = parameterSummaryText;
    }

    public void setReturnValueText(String returnValueText) {
        this.returnValueText = returnValueText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setExampleTitles(String[] exampleTitles) {
        this.exampleTitles = exampleTitles;
    }

    public void setExampleLocations(String[] exampleLocations) {
        this.exampleLocations = exampleLocations;
    }

}
