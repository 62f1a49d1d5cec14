/*
 * Presenter contract for loading a page of data by offset and page size.
 */
package com.garnenor.app.base;

public interface BasePresenter {

    void getData(int offset, int size);
}
