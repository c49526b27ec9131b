/*
 * Wraps one home category entry whose single home1 block holds type, data, image and title
 * strings.
 */
package com.evmelio.android.yidianhui.ui.index.bean;

/**
 * 主页，分类
 */
public class ClassBean {
    public ClassChildren home1 = new ClassChildren();//只有一张图片

    public class ClassChildren{
        public String type;
        public String data;
        public String image;
        public String title;
    }
}
