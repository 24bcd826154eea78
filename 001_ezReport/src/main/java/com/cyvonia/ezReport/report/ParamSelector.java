/*
 * Filters a report's query parameters and display settings against a list of tags. The constructor
 * takes private copies. paramGroups groups the parameters, and build drops the groups that fail
 * the tag test. build then refills both collections from the groups that remain, so callers read
 * the result through the getters after build.
 */
package com.cyvonia.ezReport.report;

import com.cyvonia.util.StringList;

/**
 * <p>Title: 查询参数选择器</p>
 */
public class ParamSelector {

  //查询参数组
  private Parameters parameters;
  //查询参数设置组
  private ParaDisplays paraDisplays;

  /**
   * 构造函数
   * @param parameters Parameters ：查询参数组
   * @param paraDisplays ParaDisplays ：查询参数设置组
   */
  public ParamSelector(Parameters parameters, ParaDisplays paraDisplays) {
    // The list is new but holds the same Parameter objects as the argument, so build can clear and
    // refill it without touching the caller's list.
    this.parameters = cloneParameters(parameters);
    this.paraDisplays = (ParaDisplays)paraDisplays.clone();
  }

  /**
   * 获得查询参数组
   * @return Parameters
   */
  public Parameters getParameters() {
    return parameters;
  }

  /**
   * 获得查询参数设置组
   * @return ParaDisplays
   */
  public ParaDisplays getParaDisplays() {
    return paraDisplays;
  }

  /**
   * 从当前的参数中选出满足tags中要求的参数
   * @param tags StringList
   * @exception ParamSelectException
   */
  public void build(StringList tags) throws ParamSelectException {

    ParamGroupList groups = paramGroups();
    ParamGroup group = null;

    //如果查询参数设置组（ParaDisplays）为空，则
    //按不分组处理。
    if (paraDisplays == null || paraDisplays.size() == 0) {
      // Iterating from the end keeps lower indexes valid when remove(i) shifts later groups down;
      // a group is dropped here when its first parameter's name is found in tags.
      for (int i = groups.size() - 1; i >= 0; i--) {
        if (tags.indexOf(groups.get(i).getParameters().get(0).getName()) > -1) {
          groups.remove(i);
        }
      }
    } else {
      int adjheight;

      for (int i = groups.size() - 1; i >= 0; i--) {
        group = groups.get(i);
        if (!group.allowShow(tags)) {
          // Before a hidden group with a successor is removed, every later group gets adjustHeight
          // with the gap between this group's top and the next one's: with tops 0, 30 and 60,
          // hiding the middle group passes 30 to the last.
          if (i + 1 < groups.size()) {
            adjheight = groups.get(i + 1).getRangeTop() - group.getRangeTop();
            for (int j = groups.size() - 1; j >= i + 1; j--) {
              groups.get(j).adjustHeight(adjheight);
            }
          }
          groups.remove(i);
        }
      }
    }

    // Only parameters and display settings of surviving groups come back, in group order.
    parameters.clear();
    paraDisplays.clear();
    Parameters gparams = null;
    ParaDisplays gdisps = null;

    for (int i = 0; i < groups.size(); i++) {
      group = groups.get(i);
      gparams = group.getParameters();
      for (int j = 0; j < gparams.size(); j++) {
        parameters.addParam(group.getParameters().get(j));
      }
      gdisps = group.getParaDisplays();
      for (int j = 0; j < gdisps.size(); j++) {
        paraDisplays.add(group.getParaDisplays().get(j));
      }
    }
  }

  /**
   * 生成参数控件的组信息
   * @return ParamGroupList
   * @exception ParamSelectException
   */
  public ParamGroupList paramGroups() throws ParamSelectException {
    ParamGroupList groups = null;

    groups = new ParamGroupList(parameters);

    ParamGroup group;

    //如果查询参数设置组（ParaDisplays）为空，则
    //按不分组处理。
    if (paraDisplays == null || paraDisplays.size() == 0) {
      // With no display settings, each parameter becomes its own group, in list order.
      for (int i = 0; i < parameters.size(); i++) {
        group = new ParamGroup();
        group.addParam(parameters.get(i));
        groups.add(group);
      }
    }
    else {
      // sort reorders the paraDisplays field itself, so this call also changes the order seen
      // through getParaDisplays.
      paraDisplays.sort();
      for (int i = 0; i < paraDisplays.size(); i++) {
        groups.addCtrl(paraDisplays.get(i));
      }
    }
    return groups;
  }

  private Parameters cloneParameters(Parameters params) {
    Parameters result = new Parameters();

    for (int i = 0; i < params.size(); i++) {
      result.addParam(params.get(i));
    }
    return result;
  }

}
