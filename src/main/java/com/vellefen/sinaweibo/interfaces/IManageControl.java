/*
 * Generic task contract: run with arbitrary arguments, refresh with arbitrary parameters.
 */
package com.vellefen.sinaweibo.interfaces;

public interface IManageControl {

    /**
     * 执行任务
     */
    void executeMethod(Object... args);

    void refresh(Object... params);
}
