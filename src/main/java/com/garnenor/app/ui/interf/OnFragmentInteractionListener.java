package com.garnenor.app.ui.interf;

/**
 * 页面与宿主界面之间的回调
 */
public interface OnFragmentInteractionListener {
}
