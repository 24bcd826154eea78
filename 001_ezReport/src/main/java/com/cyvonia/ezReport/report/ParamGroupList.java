/*
 * Builds parameter groups from display controls, one control at a time. addCtrl puts each control
 * into the first existing group whose band it overlaps, or else into a new group appended at the
 * end. For an input control, the Parameter with the control's parameter name is looked up in the
 * Parameters given to the constructor and added to the same group. The other methods are a thin
 * typed wrapper over an internal list.
 */
package com.cyvonia.ezReport.report;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数分组列表类：可以实现参数分组的添加功能
 *
 */

public class ParamGroupList {
	private List paraGroupList;
	/**
	 * The source of Parameter objects for input controls; this class only reads it, through find.
	 */
	private Parameters parameters;
	public ParamGroupList(Parameters params) {
		this.paraGroupList = new ArrayList();
		this.parameters = params;
	}
	/**
	 * 
	 * @param index
	 * @param element
	 * @see java.util.List#add(int, Object)
	 */
	public void add(int index, ParamGroup element) {
		this.paraGroupList.add(index, element);
	}
	/**
	 * @param element
	 * @see java.util.List#add(Object)
	 */
	public boolean add(ParamGroup element) {
		return this.paraGroupList.add(element);
	}
	/**
	 * 向参数分组列表中添加新的控件
	 * @param ctrl 
	 * 	要添加的控件	
	 * @return
	 * 	总是返回true
	 * @throws ParamSelectException
	 */
	public boolean addCtrl(ParaDisplayCtrl ctrl) throws ParamSelectException{
	    if(ctrl == null){
	        throw new ParamSelectException("要添加的控件不能为null");
	    }
	    
	    ParamGroup paramGroup = null;

	    //重复添加标记
	    boolean addFlag = false;
	    // Only the first matching group gets the control, so a control that overlaps two groups
	    // joins the earlier one, and groups are never merged.
	    for(int i = 0; i < this.size(); i++){
	        paramGroup = this.get(i);
	        //如果已经符合条件，就直接添加到组内,退出循环
	        if(paramGroup.isInGroupRange(ctrl)){
	            this.addToExsitGroup(paramGroup, ctrl);
	            addFlag = true;
	            break;
	        }
	    }
	    
	    //如果控件没有重复添加，就新建一个参数分组
	    if(addFlag == false){
	        // If the new group cannot be built, the exception leaves the list unchanged, because
	        // the group is appended only after it is complete.
	        this.add(this.addToNewGroup(ctrl));
	    }
	    return true;
	}
	
	/**
	 * 添加到已有的分组中
	 * @param addTo
	 * 				目标参数分组
	 * @param ctrl
	 * 				添加的元素 
	 * @return
	 * 				返回添加后的分组
	 * @throws ParamSelectException 
	 */
	private ParamGroup addToExsitGroup(ParamGroup addTo, ParaDisplayCtrl ctrl) throws ParamSelectException{
	    //如果参数分组为null，抛出异常
	    if(addTo == null){
	        throw new ParamSelectException("参数分组不能为null");
	    }
	    //如果要添加的控件为null,抛出异常
	    if(ctrl == null){
	        throw new ParamSelectException("要添加的控件不能为null");
	    }
	    //把控件添加到参数分组
        addTo.addParam(ctrl);
        //如果控件是输入控件，就把对应的参数加入到参数分组中
        if(ctrl.getIsInput()){
            // This lookup runs after the control has been added, so a missing parameter throws
            // while the control is already in the existing group.
            Parameter param = this.parameters.find(ctrl.getParaName());
            if(param == null){
                throw new ParamSelectException("找不到名为【" + ctrl.getParaName() +"】的参数对象");
            }else{
                addTo.addParam(param);
            }
        }
        return addTo;
	}
	/**
	 * 添加到新的分组中
	 * @param ctrl
	 * @throws ParamSelectException
	 */
	private ParamGroup addToNewGroup(ParaDisplayCtrl ctrl)throws ParamSelectException{
	    ParamGroup paramGroup = null;
	    if(ctrl == null){
	        throw new ParamSelectException("要添加的控件不能为null");
	    }
	    //新建一个group
	    paramGroup = new ParamGroup();
	    //把控件添加进来
	    paramGroup.addParam(ctrl);
	    
        //如果控件是输入控件，就把对应的参数加入到参数分组中
        if(ctrl.getIsInput()){
            // Same lookup as for an existing group; here the new group is simply discarded when it
            // throws.
            Parameter param = this.parameters.find(ctrl.getParaName());
            if(param == null){
                throw new ParamSelectException("找不到名为【" + ctrl.getParaName() +"】的参数对象");
            }else{
                paramGroup.addParam(param);
            }
        }
	    return paramGroup;
	}
	/**
	 * @see java.util.List#clear()
	 */
	public void clear() {
		this.paraGroupList.clear();

	}
	/**
	 * @param index
	 * @see java.util.List#get(int)
	 */
	public ParamGroup get(int index) {
		return (ParamGroup)this.paraGroupList.get(index);
	}
	/**
	 * @see java.util.List#isEmpty()
	 */
	public boolean isEmpty() {
		return this.paraGroupList.isEmpty();
	}
	/**
	 * @param index
	 * @see java.util.List#remove(int)
	 */
	public ParamGroup remove(int index) {
		return (ParamGroup)this.paraGroupList.remove(index);
	}
	/**
	 * @param index
	 * @param element
	 * @see java.util.List#set(int, Object)
	 */
	public ParamGroup set(int index, ParamGroup element) {
		return (ParamGroup)this.paraGroupList.set(index, element);
	}
	/**
	 * @see java.util.List#size()
	 */
	public int size() {
		return this.paraGroupList.size();
	}
}
