/*
 * Named, ordered list of table fields. TableAdapter builds one per distinct field category, plus
 * an unnamed default, and appends fields as it reads them.
 */
package com.cyvonia.ezReport.data.dict;

import java.util.ArrayList;
import java.util.List;

public class TableFieldCategory {
    private String name;
    private List fields;

    public TableFieldCategory(){
        fields = new ArrayList();
    }

    public TableFieldCategory(String name){
        this();
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null or empty name marks the catch-all category for fields without a category, which is
     * what the no-argument constructor creates.
     */
    public boolean isDefault(){
        return (name==null)||name.length()==0;
    }

    public int size(){
        return fields.size();
    }

    public TableFieldItem get(int index){
        return (TableFieldItem)fields.get(index);
    }

    /**
     * Inserts at the given position and shifts later fields right; the index must be between 0 and
     * size().
     */
    public void add(int index,TableFieldItem item){
        fields.add(index,item);
    }

    public boolean add(TableFieldItem item){
        return fields.add(item);
    }

    public TableFieldItem remove(int index){
        return (TableFieldItem)fields.remove(index);
    }

    public boolean remove(TableFieldItem item){
        return fields.remove(item);
    }

    public void clear(){
        fields.clear();
    }
}
