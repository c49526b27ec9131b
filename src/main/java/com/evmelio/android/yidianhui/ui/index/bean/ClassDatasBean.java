/*
 * Holds the home category entries in a list that starts empty.
 */
package com.evmelio.android.yidianhui.ui.index.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页，分类
 */
public class ClassDatasBean {
    public List<ClassBean> datas = new ArrayList<>();
}
