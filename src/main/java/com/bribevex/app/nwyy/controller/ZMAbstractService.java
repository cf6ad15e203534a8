package com.bribevex.app.nwyy.controller;

import com.alrelor.android.tools.media.ZMBean;

/**
 * 字幕父类
 * 
 */
public abstract class ZMAbstractService {

    /**
     * 获取字幕对象
     */
    abstract public ZMBean[] getZMBean();
}
