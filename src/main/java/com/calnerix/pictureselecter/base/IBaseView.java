package com.calnerix.pictureselecter.base;

/**
 * Description: 基本接口
 *
 */

public interface IBaseView {

    /**
     * 显示加载
     */
    void showLoading();

    /**
     * 隐藏加载
     */
    void hideLoading();

    /**
     * 显示报错信息
     *
     * @param msg 信息
     */
    void showError(String msg);

}
