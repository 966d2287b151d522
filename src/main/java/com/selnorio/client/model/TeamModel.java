package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

/**
 * One member of the user's team (HttpApi.getTeamList); no screen reads its fields.
 */
public class TeamModel extends BaseBean {

}
