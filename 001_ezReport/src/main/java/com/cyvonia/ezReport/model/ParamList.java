/*
 * Typed wrapper over an ArrayList of Param that keeps insertion order. The methods pass straight
 * through, with a cast to Param on the way out, and getIndex searches by equality.
 */
package com.cyvonia.ezReport.model;

import java.util.ArrayList;

/**
 * 表示附加参数列表
 *
 */
public class ParamList {
    /**
     * The backing list is never exposed, so every access goes through the casts below.
     */
    private ArrayList params = new ArrayList();

    public ParamList() {
    }

    public void add(int index, Param param) {
        params.add(index, param);
    }

    public boolean add(Param param) {
        return params.add(param);
    }

    public void clear() {
        params.clear();
    }

    public boolean contains(Param param) {
        return params.contains(param);
    }

    public Param get(int index) {
        return (Param) params.get(index);
    }

    public Param remove(int index) {
        return (Param) params.remove(index);
    }

    public boolean remove(Param param) {
        return params.remove(param);
    }

    /**
     * 根据参数获取该参数在列表中的位置
     *
     * @param param
     * @return 所在位置(从0开始)
     */
    public int getIndex(Param param) {
        // Scans from the front and returns the first match, using the argument's equals. An absent
        // entry gives -1, and a null argument throws NullPointerException on the first comparison.
        Param p = null;
        for (int i = 0; i < params.size(); i++) {
            p = (Param) params.get(i);
            if (param.equals(p)) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return params.size();
    }

}
