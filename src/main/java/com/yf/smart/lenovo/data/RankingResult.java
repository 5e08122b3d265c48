/*
 * Ranking response that carries a list of RankingUser entries; toString renders the whole object
 * as JSON through CustomGson.
 */
package com.yf.smart.lenovo.data;

import com.yf.smart.lenovo.data.models.RankingUser;
import com.yf.smart.lenovo.entity.BaseResponse;

import java.util.List;

public class RankingResult extends BaseResponse {


  private List<RankingUser> result;//返回结果集

  public List<RankingUser> getDataList() {
    return result;
  }

  @Override public String toString() {
    return CustomGson.obtain().toJson(this);
  }
}
