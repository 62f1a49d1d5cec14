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
     * The section's question list; it is null until setCharacters is called.
     */
    public List<QAModel> getCharacters() {
        return qaModels;
    }

    public void setCharacters(List<QAModel> qaModels) {
        this.qaModels = qaModels;
    }
}
