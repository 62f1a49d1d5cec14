package com.garnenor.app.qa.model;

import java.util.List;

public class QASection {
    private String name;
    private List<QAModel> qaModels;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The section's question list; it is null until setQaModels is called.
     */
    public List<QAModel> getQaModels() {
        return qaModels;
    }

    public void setQaModels(List<QAModel> qaModels) {
        this.qaModels = qaModels;
    }
}
