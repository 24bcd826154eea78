/*
 * Sorts parameter display controls into ParamGroup instances: addCtrl places a control in the
 * first existing group whose range accepts it, or starts a new group at the end of the list. When
 * the control is an input, the Parameter with the control's parameter name, looked up in the
 * Parameters passed to the constructor, joins the same group.
 */
package com.cyvonia.ezReport.report;

import java.util.ArrayList;
import java.util.List;

public class ParamGroupList {
	/** 参数分组列表 */
	private List paraGroupList;

	/** 参数集 */
	private Parameters parameters;

	public ParamGroupList(Parameters parameters) {
		super();
		paraGroupList = new ArrayList();
		this.parameters = parameters;
	}

	public void add(int index, ParamGroup element) {
		paraGroupList.add(index, element);
	}

	public boolean add(ParamGroup element) {
		return paraGroupList.add(element);
	}

	/** 由控件添加所在的组 */
	public boolean addCtrl(ParaDisplayCtrl ctrl) throws ParamSelectException {
		// Throws ParamSelectException for a null control; otherwise returns true.
		if (ctrl == null) {
			throw new ParamSelectException("要添加的控件不能为null");
		}

		// 寻找到组
		boolean isFindGroup = false;
		ParamGroup group = null;
		for (int i = 0; i < this.size(); i++) {
			group = this.get(i);
			// 判断是否在组内
			if (group.isInGroupRange(ctrl)) {
				// The flag is needed because group still holds the last group examined when no
				// group matches.
				isFindGroup = true;
				break;
			}
		}
		// 在一个已存在的组内
		if (isFindGroup) {
			addToExsitGroup(group, ctrl);
		} else {
			// 新建组
			group = addToNewGroup(ctrl);
			if (group != null) {
				this.add(group);
			}
		}

		return true;
	}

	/** 添加控件到组group中 */
	private ParamGroup addToExsitGroup(ParamGroup group, ParaDisplayCtrl ctrl) throws ParamSelectException {
		if (group == null) {
			throw new ParamSelectException("参数分组不能为null");
		}

		if (ctrl == null) {
			throw new ParamSelectException("要添加的控件不能为null");
		}

		// 添加控件到组中
		group.addParam(ctrl);
		// 添加相应参数到组中
		if (ctrl.getIsInput()) {
			// Parameters are attached only for input controls, and a name with no matching
			// Parameter adds just the control.
			Parameter para = parameters.find(ctrl.getParaName());
			if (para != null) {
				group.addParam(para);
			}
		}
		return group;
	}

	/** 构造新组并添加控件 */
	private ParamGroup addToNewGroup(ParaDisplayCtrl ctrl) throws ParamSelectException {
		if (ctrl == null) {
			throw new ParamSelectException("要添加的控件不能为null");
		}

		ParamGroup group = null;
		// 新建一个组
		group = new ParamGroup();
		// 添加控件到组中
		group.addParam(ctrl);
		// 添加相应参数到组中
		if (ctrl.getIsInput()) {
			// Same lookup as addToExsitGroup, so a new group gets the control first and then its
			// input parameter.
			Parameter para = parameters.find(ctrl.getParaName());
			if (para != null) {
				group.addParam(para);
			}
		}
		return group;
	}

	public void clear() {
		paraGroupList.clear();
	}

	public ParamGroup get(int index) {
		return (ParamGroup) paraGroupList.get(index);
	}

	public boolean isEmpty() {
		return paraGroupList.isEmpty();
	}

	public ParamGroup remove(int index) {
		return (ParamGroup) paraGroupList.remove(index);
	}

	public ParamGroup set(int index, ParamGroup element) {
		return (ParamGroup) paraGroupList.set(index, element);
	}

	public int size() {
		return paraGroupList.size();
	}
}
