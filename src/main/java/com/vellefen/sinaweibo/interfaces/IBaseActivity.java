/*
 * Setup steps for an activity: data, views, listeners, themed background.
 */
package com.vellefen.sinaweibo.interfaces;

public interface IBaseActivity {

    void initData();

    void initView();

    void initListener();

    void initThemeResBacground();

}
