/*
 * View contract in which the view receives its presenter through setPresenter.
 */
package com.garnenor.app.base;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
